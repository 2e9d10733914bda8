/*
 * One analytics event. It adds an ID, name, category, status, priority, timestamp, attempt count,
 * JSON payload and distinct-ID type to the inherited context fields. Its overrides of parent
 * getters and setters only call super, so inherited behavior, including the stored fallbacks for
 * distinct ID and turl ID, is unchanged.
 */
package analytics;

import org.json.JSONObject;

public class EventRecord extends BaseEventProperties {
    /**
     * Unlike the inherited context fields, these event fields are not volatile. They lack the
     * cross-thread visibility guarantee that the parent's fields have.
     */
    public String eventId;
    public int status;
    public String eventName;
    public int priority;
    public String eventCategory;
    public long timestamp;
    /**
     * attemptCount is stored and returned exactly as given. Nothing in this class increments it,
     * so a caller that resends the event has to update it through setAttemptCount.
     */
    public int attemptCount;
    /**
     * The getter returns this same JSONObject reference, so any change a caller makes to it is
     * seen by the record.
     */
    public JSONObject eventJson;
    public int distinctIdType;

    public int getDistinctIdType() {
        return distinctIdType;
    }

    public void setDistinctIdType(int distinctIdType) {
        this.distinctIdType = distinctIdType;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * These overrides only delegate to super, so they change no behavior relative to the inherited
     * methods.
     */
    @Override
    public String getSdkVersion() {
        return super.getSdkVersion();
    }

    public String getEventCategory() {
        return eventCategory;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public void setSdkVersion(String sdkVersion) {
        super.setSdkVersion(sdkVersion);
    }

    public void setEventJson(JSONObject eventJson) {
        this.eventJson = eventJson;
    }

    @Override
    public void setTrackingEnabled(boolean trackingEnabled) {
        super.setTrackingEnabled(trackingEnabled);
    }

    @Override
    public boolean isDebugEnabled() {
        return super.isDebugEnabled();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String getUuid() {
        return super.getUuid();
    }

    public String getEventName() {
        return eventName;
    }

    public int getPriority() {
        return priority;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getEventJson() {
        return eventJson;
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
    }

    @Override
    public void setDebugEnabled(boolean debugEnabled) {
        super.setDebugEnabled(debugEnabled);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean isTrackingEnabled() {
        return super.isTrackingEnabled();
    }
}
