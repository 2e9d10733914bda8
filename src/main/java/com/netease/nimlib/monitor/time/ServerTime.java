package com.netease.nimlib.monitor.time;

/**
 * The server's clock as this client knows it: the local clock plus the offset learned from the
 * server. No time sync runs in this part of the SDK, so the offset stays zero.
 */
public class ServerTime {
    private static volatile long offset;

    public static long currentTimeMillis(boolean withServerOffset) {
        return System.currentTimeMillis() + (withServerOffset ? offset : 0);
    }
}
