/*
 * Runs probe tasks one at a time on a single background thread. A task is dropped if it waited
 * longer than the configured maximum delay or if the network type changed since it was created.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;

import com.netease.nimlib.SdkCache;
import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.log.core.base.LogUtil;
import com.netease.nimlib.util.NetworkTypeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebSocketTaskController {
    /**
     * Tasks run on one thread in submit order. Each probe blocks until its result or timeout, so
     * queued tasks wait and can age past the delay limit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static void runTask(WebSocketScheduledTask task) {
        try {
            long currentTime = SystemClock.elapsedRealtime();
            long maxLatency = AbTestConfig.getWebSocketProbeMaxDelay();
            // Example: a task scheduled at 10000 ms and run at 16000 ms with a 5000 ms limit gives
            // 6000 > 5000, so it is skipped.
            if (currentTime - task.getScheduledTime() > maxLatency) {
                LogUtil.e("WebSocketTaskController", String.format(
                        "Skipping %s due to excessive delay: %s - %s > %s",
                        task, currentTime, task.getScheduledTime(), maxLatency));
                return;
            }

            int currentNetType = NetworkTypeUtil.getNetworkType(SdkCache.getContext());
            if (currentNetType != task.getNetworkType()) {
                LogUtil.e("WebSocketTaskController", String.format(
                        "Skipping %s due to network type changed: %s -> %s",
                        task, task.getNetworkType(), currentNetType));
                return;
            }

            task.run();
        } catch (Throwable e) {
            LogUtil.e("WebSocketTaskController", "Exception in scheduleTask", e);
        }

    }

    public void submit(WebSocketScheduledTask task) {
        executor.submit(() -> runTask(task));
    }

    public void shutdown() {
        try {
            // Already queued tasks still run; calling submit after this throws
            // RejectedExecutionException.
            executor.shutdown();
        } catch (Throwable e) {
            LogUtil.e("WebSocketTaskController", "Exception in shutdown", e);
        }
    }
}
