package app.tracking;

/**
 * The requester used when SdkConfig.requestMode is 1 and it reports ready; it does the same work
 * as the fallback once its flags are set.
 */
public class PrimaryRequester extends FallbackRequester {
    private static final PrimaryRequester INSTANCE = new PrimaryRequester();

    public volatile boolean syncReady;
    public volatile boolean flushReady;

    public static PrimaryRequester getInstance() {
        return INSTANCE;
    }
}
