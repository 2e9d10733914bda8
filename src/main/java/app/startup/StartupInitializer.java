package app.startup;

import java.util.Timer;
import java.util.TimerTask;

import app.tracking.RequestScheduler;
import app.tracking.SdkGlobal;

/**
 * Starts the SDK's timer, which flushes pending events (rows to retry included) every batch
 * timeout (SdkConfig.batchTimeoutDefault seconds).
 */
public final class StartupInitializer {

    public static synchronized void initialize() {
        SdkGlobal global = SdkGlobal.getInstance();
        if (global.getTimer() != null) {
            return;
        }
        long period = global.getConfigLoader().batchTimeoutDefault * 1000L;
        Timer timer = new Timer("solar_engine_flush", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestScheduler.getInstance().flushSettings();
            }
        }, period, period);
        global.setTimer(timer);
    }
}
