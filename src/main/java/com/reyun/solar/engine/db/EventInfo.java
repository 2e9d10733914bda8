package com.reyun.solar.engine.db;

/**
 * One stored event row (se_track_event and se_debug_track_event). state: 0 new, 1 sending,
 * 2 done, 3 to retry.
 */
public class EventInfo {
    public String eventId;
    public String eventData;
    public long ts;
    public int state;
    public long tms;
    public String trackEventName;
    public int importanceLevel;
}
