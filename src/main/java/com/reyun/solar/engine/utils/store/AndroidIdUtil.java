/*
 * Reads the Android ID from the system's secure settings and never returns null: a null context, a
 * null setting or any exception from the resolver all give "".
 */
package com.reyun.solar.engine.utils.store;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's Android ID; "" when there is none.
 */
public final class AndroidIdUtil {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
