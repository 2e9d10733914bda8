/*
 * Runs the post-init steps in a fixed order on the shared SdkGlobal: distinct id, network
 * listener, settings sync, a once-only install event, then a flush. The install event is guarded
 * by a flag kept in SettingsStore, so later starts skip it and go straight to the flush.
 */
package app.tracking;

import android.content.Context;
import android.net.ConnectivityManager;

import com.reyun.solar.engine.tracker.TrackEvent;

import app.event.TrackEventType;
import app.solar.OsUtil;
import app.solar.SettingsStore;

/**
 * What init hands on: the distinct id (its callback answers 0), the network listener, the settings
 * sync, the install event on the first start, then a flush of what is pending.
 */
public final class PostInitTask {
    private static final PostInitTask INSTANCE = new PostInitTask();

    public NetworkChangeListener networkListener;

    public static PostInitTask getInstance() {
        return INSTANCE;
    }

    public void execute() {
        SdkGlobal global = SdkGlobal.getInstance();
        OsUtil.initDistinctId();
        registerNetworkListener(global.getContext());
        RequestScheduler.getInstance().syncSettings();
        // The flag is set only after track returns, so if track throws, the next start tracks the
        // install again.
        if (!SettingsStore.getBooleanOrDefault("install_tracked", false)) {
            global.getEventTracker().track(new TrackEvent(TrackEventType.INSTALL,
                    TrackEventType.INSTALL.getTracker(), null));
            SettingsStore.putBooleanValue("install_tracked", true);
        }
        RequestScheduler.getInstance().flushSettings();
    }

    private synchronized void registerNetworkListener(Context context) {
        // A second call returns early once a listener exists. The field is set before registering,
        // so a failed registration is not retried.
        if (networkListener != null || context == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkListener = new NetworkChangeListener();
            manager.registerDefaultNetworkCallback(networkListener);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SolarEngineSDK.PostInitTask", "network listener", e);
        }
    }
}
