package app.solar;

import android.content.Context;

/**
 * The SDK can report from this app only when it may reach the network.
 */
public final class EnvironmentChecker {

    public static boolean isSupported(Context context) {
        return AppUtils.hasInternetPermission(context);
    }
}
