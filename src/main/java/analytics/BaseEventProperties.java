/*
 * Holds the shared context that analytics records carry: app, region, device, network, channel,
 * SDK version, token, extra info and two flags, each with a plain getter and setter. Two getters
 * fall back to persisted storage when their field is empty. getDistinctId reads SettingsStore and
 * getTurlId reads KeyValueStore. getUuid has no field and reads SettingsStore on every call.
 */
package analytics;

import android.text.TextUtils;

import app.util.KeyValueStore;
import app.solar.SettingsStore;

public abstract class BaseEventProperties {
    /**
     * Every field is volatile, so a value written by a setter on one thread is visible to readers
     * on other threads. Updates that span several fields are still not atomic as a group.
     */
    public volatile String appId;
    public volatile String region;
    public volatile String distinctId;
    public volatile int networkType;
    public volatile String osVersion;
    public volatile String deviceModel;
    public volatile String channel;
    public volatile String sdkVersion;
    public volatile String token;
    public volatile String turlId;
    /**
     * Both flags start false, so tracking and debug stay off until a setter turns them on.
     */
    public volatile boolean trackingEnabled = false;
    public volatile boolean debugEnabled = false;
    public volatile String extraInfo;

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDistinctId() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the stored
        // "distinct_id", or to "" when nothing is stored. Setting "" therefore does not hide a
        // stored value.
        return TextUtils.isEmpty(distinctId) ? SettingsStore.getStringOrDefault("distinct_id", "") : distinctId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTurlId(String turlId) {
        this.turlId = turlId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getRegion() {
        return region;
    }

    public String getUuid() {
        // Each call reads "UUID" from SettingsStore and returns "" when it is absent. No value is
        // cached in a field.
        return SettingsStore.getStringOrDefault("UUID", "");
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getAppId() {
        return appId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTurlId() {
        // Uses the same empty-field fallback as getDistinctId, but reads "turl_id" from the
        // KeyValueStore singleton instead of from SettingsStore.
        return TextUtils.isEmpty(turlId) ?
                KeyValueStore.getInstance().getString("turl_id", "") : turlId;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
