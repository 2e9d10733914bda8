/*
 * process fills an event's eventJson in place and returns that same event. Keys are put in order,
 * so a preset property replaces a reserved field of the same name and a caller property replaces
 * both.
 */
package app.event;

import com.reyun.solar.engine.tracker.TrackEvent;

import org.json.JSONObject;

import java.util.Iterator;

import app.solar.PresetProperties;
import app.tracking.SdkGlobal;

/**
 * Builds an event's JSON: its name, id, time, session, distinct id, the preset properties and the
 * caller's properties.
 */
public final class EventProcessor {
    /**
     * When non-null, written as the event name instead of the event's own.
     */
    public final String tracker;

    public EventProcessor(String tracker) {
        this.tracker = tracker;
    }

    public TrackEvent process(TrackEvent event) {
        try {
            SdkGlobal global = SdkGlobal.getInstance();
            JSONObject json = new JSONObject();
            json.put("_event_name", tracker != null ? tracker : event.eventName);
            json.put("_event_id", event.eventId);
            json.put("_ts", event.ts);
            json.put("_session_id", global.getSessionId());
            json.put("_distinct_id", global.getSdkInfo().getDistinctId());
            PresetProperties.addTo(json);
            if (event.properties != null) {
                for (Iterator<String> keys = event.properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    json.put(key, event.properties.get(key));
                }
            }
            // Assigned only after every put succeeds, so a failure leaves eventJson as it was;
            // report skips events whose eventJson is null.
            event.eventJson = json;
        } catch (Exception e) {
            // Errors are logged, not thrown, and the event is still returned.
            SdkGlobal.getInstance().getDataReporter().logError("SolarEngineSDK.EventProcessor", "process", e);
        }
        return event;
    }
}
