/*
 * decorate merges the common parameters into a stored event's JSON text and writes the
 * re-serialized result back to eventData.
 */
package app.solar;

import com.reyun.solar.engine.db.EventInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Adds the common parameters (AppUtils.buildCommonParams) to a stored event's JSON before it is
 * sent.
 */
public final class EventDecorator {

    /**
     * Malformed eventData throws JSONException to the caller.
     */
    public static void decorate(EventInfo eventInfo) throws org.json.JSONException {
        JSONObject common = AppUtils.buildCommonParams();
        // With no common parameters or no data, the event is left untouched.
        if (common == null || eventInfo.eventData == null) {
            return;
        }
        JSONObject data = new JSONObject(eventInfo.eventData);
        for (Iterator<String> keys = common.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A common value overwrites any key of the same name already in the event.
            data.put(key, common.get(key));
        }
        eventInfo.eventData = data.toString();
    }
}
