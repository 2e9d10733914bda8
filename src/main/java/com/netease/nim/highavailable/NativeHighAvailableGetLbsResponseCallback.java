package com.netease.nim.highavailable;

/**
 * Receives each LBS answer: the request's result code and the answer's JSON text.
 */
public interface NativeHighAvailableGetLbsResponseCallback {
    void onGetLbsResponse(int code, String lbsString);
}
