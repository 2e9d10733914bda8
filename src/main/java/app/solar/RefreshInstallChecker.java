/*
 * Decides whether the current install counts as a refresh install. The persisted
 * is_refresh_install flag must be set, and the SDK's debug and tracking switches must both be on.
 * An unsupported environment returns false, but only when a context is available.
 */
package app.solar;

import android.content.Context;

import analytics.EventRecord;
import app.tracking.SdkGlobal;
import app.util.ObjectUtils;
import app.util.KeyValueStore;

public class RefreshInstallChecker {

    public static boolean isRefreshInstall() {
        Context context = SdkGlobal.getInstance().getContext();
        if (ObjectUtils.isNotNull(context) && !EnvironmentChecker.isSupported(context)) {
            return false;
        }

        boolean isRefresh = KeyValueStore.getInstance()
                .getBoolean("is_refresh_install", false);
        if (!isRefresh) {
            return false;
        }

        EventRecord sdkInfo = SdkGlobal.getInstance().getSdkInfo();
        boolean isDebugMode = sdkInfo.isDebugEnabled();
        boolean enableTracking = sdkInfo.isTrackingEnabled();
        return isDebugMode && enableTracking;
    }
}
