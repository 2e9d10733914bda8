package com.netease.nimlib.log.core.base;

import android.util.Log;

/**
 * The SDK's log, written to the Android log with the SDK's tag prefix.
 */
public class LogUtil {
    private static final String PREFIX = "NIM_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(PREFIX + tag, msg, e);
    }
}
