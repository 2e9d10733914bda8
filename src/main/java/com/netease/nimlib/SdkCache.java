package com.netease.nimlib;

import android.content.Context;

/**
 * What the SDK was started with: the application context, the app key and the options.
 */
public class SdkCache {
    private static Context context;
    private static String appKey;
    private static SdkOptions options;

    public static void init(Context context, String appKey, SdkOptions options) {
        SdkCache.context = context.getApplicationContext();
        SdkCache.appKey = appKey;
        SdkCache.options = options;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static SdkOptions getOptions() {
        return options;
    }
}
