package app.model;

/**
 * Which SDK sends an event.
 */
public class SdkInfo {
    public String appKey;
    public String sdkType;
    public String libVersion;
}
