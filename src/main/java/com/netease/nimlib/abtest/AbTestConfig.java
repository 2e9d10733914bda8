package com.netease.nimlib.abtest;

/**
 * The WebSocket probe's settings, in milliseconds.
 */
public class AbTestConfig {
    private static volatile long webSocketProbeTimeout = 15_000;

    public static long getWebSocketConnectTimeout() {
        return 10_000;
    }

    public static long getWebSocketReadTimeout() {
        return 10_000;
    }

    public static long getWebSocketWriteTimeout() {
        return 10_000;
    }

    public static long getWebSocketPingInterval() {
        return 10_000;
    }

    /**
     * How long a probe waits for its first reply, close or failure.
     */
    public static long getWebSocketProbeTimeout() {
        return webSocketProbeTimeout;
    }

    public static void setWebSocketProbeTimeout(long timeout) {
        webSocketProbeTimeout = timeout;
    }

    /**
     * How long a queued probe may wait for its turn before it is dropped.
     */
    public static long getWebSocketProbeMaxDelay() {
        return 60_000;
    }
}
