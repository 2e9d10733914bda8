package com.netease.nimlib.push.net.lbs;

import com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback;

/**
 * Hands each LBS answer to the callback that listens for it.
 */
public class LbsManager {
    private static final LbsManager instance = new LbsManager();
    private volatile NativeHighAvailableGetLbsResponseCallback lbsResponseCallback;

    public static LbsManager getInstance() {
        return instance;
    }

    public void setLbsResponseCallback(NativeHighAvailableGetLbsResponseCallback callback) {
        lbsResponseCallback = callback;
    }

    /**
     * Called with each answer of an LBS request.
     */
    public void onLbsResponse(int code, String lbsString) {
        NativeHighAvailableGetLbsResponseCallback callback = lbsResponseCallback;
        if (callback != null) {
            callback.onGetLbsResponse(code, lbsString);
        }
    }
}
