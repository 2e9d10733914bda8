/*
 * Runs event tracking on a background handler thread in two stages. track posts an event as
 * message 0; the handler processes it with an EventProcessor chosen by the event's type, then
 * posts the result back as message 1, which is handed to the ReportDispatcher.
 */
package app.tracking;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.reyun.solar.engine.tracker.TrackEvent;

import app.event.EventProcessor;
import app.event.TrackEventType;
import app.report.ReportDispatcher;

public final class EventTracker {

    /**
     * Bound to the worker thread's looper, so every message runs handleMessage on that one thread,
     * in queue order.
     */
    public final Handler handler;

    public EventTracker() {
        HandlerThread thread = new HandlerThread("director_thread_track");
        thread.start();
        // The thread must be started before getLooper, which waits for the looper to exist.
        handler = new TrackHandler(thread.getLooper());
    }

    public static final class TrackHandler extends Handler {

        public final ReportDispatcher reporter;

        public TrackHandler(Looper looper) {
            super(looper);
            // Built once from the reporter type SdkGlobal holds at construction, so that type must
            // be set before an EventTracker is created.
            reporter = new ReportDispatcher(SdkGlobal.getInstance()
                    .getReporterType()
                    .getReporter());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose object can't be wrapped, or whose event has no type, are dropped at
            // either stage.
            TrackEvent trackEvent = TrackEvent.wrapTrackEvent(msg.obj);
            if (app.util.ObjectUtils.isNull(trackEvent)) {
                return;
            }
            TrackEventType type = trackEvent.getTrackEventType();
            if (app.util.ObjectUtils.isNull(type)) {
                return;
            }
            // A stage-1 result goes back through the same checks, so a processed event without a
            // type is never reported; other what values are ignored.
            if (msg.what == 0) {
                // Process the event first, then post it back for reporting
                obtainMessage(1, new EventProcessor(type.getTracker())
                        .process(trackEvent))
                        .sendToTarget();
            } else if (msg.what == 1) {
                if (app.util.ObjectUtils.isNotNull(reporter)) {
                    reporter.report(trackEvent);
                }
            }
        }
    }

    public void track(TrackEvent trackEvent) {
        if (app.util.ObjectUtils.isNotNull(trackEvent)) {
            // Null events are skipped before anything is queued.
            handler.obtainMessage(0, trackEvent).sendToTarget();
        }
    }
}
