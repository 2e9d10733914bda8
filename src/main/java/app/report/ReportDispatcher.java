package app.report;

import com.reyun.solar.engine.db.EventInfo;
import com.reyun.solar.engine.tracker.TrackEvent;

import android.content.ContentValues;

import app.db.DatabaseManager;
import app.db.SeDbHelper;
import app.db.SqliteUtils;
import app.network.NetworkSender;
import app.tracking.SdkGlobal;

/**
 * Stores a processed event (se_debug_track_event in debug mode, se_track_event otherwise), trims
 * the table, then asks the sender to send what is pending.
 */
public final class ReportDispatcher {
    /** Rows removed, oldest first, once a table holds more than SqliteUtils' 10000. */
    public static final String TRIM_COUNT = "600";

    public final NetworkSender reporter;

    public ReportDispatcher(NetworkSender reporter) {
        this.reporter = reporter;
    }

    public void report(TrackEvent event) {
        if (event.eventJson == null) {
            return;
        }
        EventInfo info = new EventInfo();
        info.eventId = event.eventId;
        info.eventData = event.eventJson.toString();
        info.ts = event.ts;
        info.tms = System.currentTimeMillis();
        info.state = 0;
        info.trackEventName = event.eventJson.optString("_event_name");
        info.importanceLevel = event.trackEventType.importanceLevel;
        ContentValues values = SqliteUtils.createContentValues(info);
        SeDbHelper helper = DatabaseManager.getInstance().getDbHelper();
        if (SdkGlobal.getInstance().isDebug()) {
            SqliteUtils.deleteExcessDebugEvents(helper, TRIM_COUNT);
            SqliteUtils.insertDebugEvent(helper, values);
        } else {
            SqliteUtils.deleteExcessTrackEvents(helper, TRIM_COUNT);
            SqliteUtils.insertTrackEvent(helper, values);
        }
        if (reporter != null) {
            reporter.sendPending();
        }
    }
}
