/*
 * Routes settings flush and sync requests. When the config's request mode is 1 and
 * PrimaryRequester reports itself ready for that operation, the request goes to PrimaryRequester;
 * otherwise it goes to FallbackRequester.
 */
package app.tracking;

public class RequestScheduler {

    public static final class InstanceHolder {
        /**
         * Created when the holder class is first used, which the JVM initializes once, even across
         * threads.
         */
        public static final RequestScheduler INSTANCE = new RequestScheduler();

        public static RequestScheduler getInstance() {
            return INSTANCE;
        }
    }

    public RequestScheduler() {
    }

    /**
     * Returns the singleton instance.
     *
     * @return : the shared instance
     */
    public static RequestScheduler getInstance() {
        return InstanceHolder.getInstance();
    }

    public void flushSettings() {
        if (SdkGlobal.getInstance().getConfigLoader().requestMode == 1 &&
                PrimaryRequester.getInstance().flushReady) {
            PrimaryRequester.getInstance().flushSettings();
        } else {
            FallbackRequester.getInstance().flushSettings();
        }
    }

    public void syncSettings() {
        long currentTime = System.currentTimeMillis();
        // "setting_request_time" holds the earliest time in milliseconds when a sync may run. A
        // missing value defaults to now and lets the sync go ahead; a stored time 5000 ms ahead
        // returns early.
        if (currentTime < app.solar.SettingsStore.getLongOrDefault("setting_request_time", currentTime)) {
            // The time is not reached, return
            return;
        }
        if (SdkGlobal.getInstance().getConfigLoader().requestMode == 1 &&
                PrimaryRequester.getInstance().syncReady) {
            PrimaryRequester.getInstance().syncSettings();
        } else {
            FallbackRequester.getInstance().syncSettings();
        }
    }
}
