package app.tracking;

import analytics.SdkConfig;
import app.solar.SettingsStore;

/**
 * Settings sync and flush on the SDK's own values: sync publishes the batch settings through
 * SettingsStore (shared by the app's processes) and sets the next sync time; flush sends the
 * pending events.
 */
public class FallbackRequester {
    public static final long SYNC_INTERVAL_MS = 60 * 60 * 1000L;
    private static final FallbackRequester INSTANCE = new FallbackRequester();

    public static FallbackRequester getInstance() {
        return INSTANCE;
    }

    public void syncSettings() {
        SdkConfig config = SdkGlobal.getInstance().getConfigLoader();
        SettingsStore.putIntValue("upload_batch_size", config.uploadBatchSize);
        SettingsStore.putIntValue("batch_timeout", config.batchTimeoutDefault);
        SettingsStore.putLongValue("setting_request_time", System.currentTimeMillis() + SYNC_INTERVAL_MS);
    }

    public void flushSettings() {
        if (SdkGlobal.getInstance().sender != null) {
            SdkGlobal.getInstance().sender.sendPending();
        }
    }
}
