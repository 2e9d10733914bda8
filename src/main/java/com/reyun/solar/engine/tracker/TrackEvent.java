package com.reyun.solar.engine.tracker;

import org.json.JSONObject;

import java.util.UUID;

import app.event.TrackEventType;

/**
 * One event handed to EventTracker.track. EventProcessor fills eventJson, the row that is stored
 * and sent.
 */
public class TrackEvent {
    public final TrackEventType trackEventType;
    public final String eventName;
    public final JSONObject properties;
    public final String eventId = UUID.randomUUID().toString();
    public final long ts = System.currentTimeMillis();
    public JSONObject predefinedData;
    public JSONObject eventJson;

    public TrackEvent(TrackEventType trackEventType, String eventName, JSONObject properties) {
        this.trackEventType = trackEventType;
        this.eventName = eventName;
        this.properties = properties;
    }

    /**
     * The event a handler message carries, or null when it carries none.
     */
    public static TrackEvent wrapTrackEvent(Object object) {
        return object instanceof TrackEvent ? (TrackEvent) object : null;
    }

    public TrackEventType getTrackEventType() {
        return trackEventType;
    }

    public JSONObject getPredefinedData() {
        return predefinedData;
    }

    public JSONObject getEventJson() {
        return eventJson;
    }
}
