package attribution;

import android.content.Context;

import app.solar.SettingsStore;
import app.tracking.InitCallback;
import app.tracking.SdkGlobal;

/**
 * The app's entry to the analytics SDK: pre-init, then SdkGlobal.init. The result code goes to the
 * config's callback and to the one given here.
 */
public final class AttributionSdk {
    private static final AttributionSdk INSTANCE = new AttributionSdk();

    public static AttributionSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Marks the SDK pre-initialised; SdkGlobal.init answers 101 without it.
     */
    public void preInit(Context context) {
        if (context != null) {
            SettingsStore.getInstance(context);
            SettingsStore.putBooleanValue("is_pre_init", true);
        }
    }

    public void initialize(Context context, String key, AttributionConfig config, InitCallback callback) {
        preInit(context);
        SdkGlobal.getInstance().init(context, key, null, config.toAppConfig(), code -> {
            if (config.callback != null) {
                config.callback.onInitResult(code);
            }
            if (callback != null) {
                callback.onInitResult(code);
            }
        });
    }
}
