package app.event;

/**
 * The SDK's event kinds. Each preset kind is tracked under its reserved name (custom events keep
 * their own); importanceLevel orders sending, lowest first.
 */
public enum TrackEventType {
    INSTALL("_appInstall", 0),
    APP_START("_appStart", 1),
    APP_END("_appEnd", 1),
    CUSTOM(null, 2);

    public final String tracker;
    public final int importanceLevel;

    TrackEventType(String tracker, int importanceLevel) {
        this.tracker = tracker;
        this.importanceLevel = importanceLevel;
    }

    public String getTracker() {
        return tracker;
    }
}
