/*
 * Turns each login event into a WebSocketScheduledTask for one shared controller; no probe runs on
 * the calling thread, and stop shuts the controller down.
 */
package com.netease.nimlib.push.websocket;

import com.netease.nimlib.monitor.event.LoginEventModel;

public class WebSocketProbeScheduler {
    private final WebSocketTaskController taskController = new WebSocketTaskController();

    public void scheduleProbe(LoginEventModel loginEventModel) {
        WebSocketScheduledTask scheduledTask = new WebSocketScheduledTask(loginEventModel);
        taskController.submit(scheduledTask);
    }

    public void stop() {
        taskController.shutdown();
    }
}
