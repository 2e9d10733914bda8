/*
 * Holds visitor, account and distinct IDs. The visitor and account getters fall back to stored
 * values when their field is empty. The distinct ID getter returns its field unchanged, with no
 * fallback.
 */
package analytics;

import app.tracking.SdkGlobal;

import com.reyun.solar.engine.utils.store.AndroidIdUtil;

import app.util.ObjectUtils;

import app.solar.SettingsStore;

public final class UserIdentity extends BaseModel {
    public String visitorId;
    public String accountId;
    public String distinctId;

    public String getAccountId() {
        // An empty accountId falls back to the stored "account_id", or to "" when nothing is
        // stored.
        return ObjectUtils.isEmpty(accountId)
                ? SettingsStore.getStringOrDefault("account_id", "")
                : accountId;
    }

    /**
     * Tries each source in order and returns the first non-empty one: the field, stored
     * "visitor_id", stored "distinct_id", the Android ID from the SDK's context, and finally
     * stored "UUID". The last result is returned even if it is empty. Nothing is written back, so
     * each call repeats the lookups.
     */
    public String getVisitorId() {
        if (ObjectUtils.isNotEmpty(visitorId)) return visitorId;

        String visitor = SettingsStore.getStringOrDefault("visitor_id", "");
        if (ObjectUtils.isEmpty(visitor)) {
            visitor = SettingsStore.getStringValue("distinct_id");
            if (ObjectUtils.isEmpty(visitor)) {
                visitor = AndroidIdUtil.getAndroidId(SdkGlobal.getInstance().getContext());
                if (ObjectUtils.isEmpty(visitor)) {
                    visitor = SettingsStore.getStringValue("UUID");
                }
            }
        }
        return visitor;
    }

    public String getDistinctId() {
        return distinctId;
    }
}
