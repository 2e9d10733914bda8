/*
 * True when NetworkTypeUtil finds an active, connected network, that is, any type but TYPE_NONE.
 */
package com.netease.nimlib.network;

import android.content.Context;

import com.netease.nimlib.util.NetworkTypeUtil;

public class NetworkState {
    public static boolean isConnected(Context context) {
        return NetworkTypeUtil.getNetworkType(context) != NetworkTypeUtil.TYPE_NONE;
    }
}
