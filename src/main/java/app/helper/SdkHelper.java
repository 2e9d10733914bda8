package app.helper;

/**
 * Whether the remote config tables are kept. Off unless set.
 */
public class SdkHelper {
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
