package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkCache;

/**
 * The SDK's business data kept across starts.
 */
public class BizCache {
    public static SharedPreferences getPreferences() {
        return SdkCache.getContext().getSharedPreferences("nim_biz_cache", Context.MODE_PRIVATE);
    }
}
