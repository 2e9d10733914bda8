package app.network;

/**
 * The SDK's custom domain: when enabled, events go to receiverDomain (the receiver's URL).
 */
public class NetworkTask {
    public final boolean enabled;
    public final String receiverDomain;

    public NetworkTask(boolean enabled, String receiverDomain) {
        this.enabled = enabled;
        this.receiverDomain = receiverDomain;
    }
}
