package com.netease.nimlib.push;

/**
 * The push link's state: how many TCP links failed in a row.
 */
public class PushCore {
    private static final PushCore instance = new PushCore();
    private int tcpLinkFailCount;

    public static PushCore getInstance() {
        return instance;
    }

    public synchronized void resetTcpLinkFailCount() {
        tcpLinkFailCount = 0;
    }
}
