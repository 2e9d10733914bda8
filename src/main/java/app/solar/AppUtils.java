/*
 * Static helpers for the tracking layer. They read an activity's display title, turn event and SDK
 * metadata into JSON or an SdkInfo, and check and cache runtime permissions. Title lookup runs
 * from getActivityTitle to getTitleFromActionBar to getAppCompatActivityClass. An action bar title
 * is preferred over the window title, and the manifest label is the last resort. Events pass
 * through buildPredefinedEventJson before reportAppImpression hands the JSON string to the shared
 * data reporter. Many methods catch their own exceptions and return null, true or an empty object
 * instead of throwing.
 */
package app.solar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.reyun.solar.engine.tracker.TrackEvent;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.model.SdkInfo;
import app.tracking.SdkGlobal;
import app.util.ObjectUtils;

public class AppUtils {
    /**
     * Holds permissions that checkAndCachePermission found granted. This class only adds to it, so
     * a permission revoked later still reads as granted here for the life of the process.
     */
    public static final Set<String> grantedPermissions = new HashSet<>();

    // Returns the AppCompatActivity class, or null when it cannot be reached.
    public static Class<?> getAppCompatActivityClass() {
        Class<?> clazz = null;
        try {
            clazz = AppCompatActivity.class;
        } catch (Exception e) {
            clazz = null;
        }
        if (ObjectUtils.isNull(clazz)) {
            try {
                clazz = AppCompatActivity.class;
            } catch (Exception e) {
                // ignore
            }
        }
        return clazz;
    }

    /**
     * A null event, or one whose JSON cannot be built, is dropped without a report. Otherwise the
     * predefined fields go out as a JSON string with type code 20024 and source tags naming this
     * utility.
     */
    public static void reportAppImpression(TrackEvent event) {
        if (ObjectUtils.isNotNull(event)) {
            JSONObject json = buildPredefinedEventJson(event);
            if (ObjectUtils.isNotNull(json)) {
                SdkGlobal.getInstance().getDataReporter().report(20024, json.toString(), null, "SolarEngineSDK.Util", "sendAppImpCreate()", 0);
            }
        }
    }

    /**
     * Looks for a title in three places, in order: the activity's own title for one AssistActivity
     * class matched by canonical name, then the platform ActionBar, then an AppCompat support
     * action bar reached by reflection. A blank title at an earlier step returns null rather than
     * falling through. An exception in the first two steps is reported and returns null, while one
     * in the reflective step is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getTitleFromActionBar(Activity activity) {
        try {
            if ("com.tencent.connect.common.AssistActivity".equals(
                    activity.getClass().getCanonicalName())) {
                return !TextUtils.isEmpty(activity.getTitle())
                        ? activity.getTitle().toString() : null;
            }
            // This is null when the activity has no platform action bar, and only then does
            // control reach the reflective lookup below.
            ActionBar actionBar = activity.getActionBar();
            if (ObjectUtils.isNotNull(actionBar)) {
                return !TextUtils.isEmpty(actionBar.getTitle())
                        ? actionBar.getTitle().toString() : null;
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().reportException(e);
            return null;
        }

        try {
            Class<?> appCompatActivityClass = getAppCompatActivityClass();
            if (ObjectUtils.isNotNull(appCompatActivityClass)
                    && appCompatActivityClass.isInstance(activity)) {
                // getSupportActionBar and getTitle are looked up by name on the runtime classes.
                // If either method is missing, the call throws into the silent catch and the
                // result is null.
                Object supportActionBar = activity.getClass()
                        .getMethod("getSupportActionBar").invoke(activity);
                if (ObjectUtils.isNotNull(supportActionBar)) {
                    CharSequence title = (CharSequence) supportActionBar.getClass()
                            .getMethod("getTitle").invoke(supportActionBar);
                    return ObjectUtils.isNotNull(title) ? title.toString() : null;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Applies a precedence. A non-empty action bar title overrides the window title, and only when
     * both are empty is the manifest label used. Example: window title "Home" and action bar title
     * "Cart" give "Cart"; with both empty and label "Shop", the result is "Shop". A null activity
     * or any failure returns null.
     */
    public static String getActivityTitle(Activity activity) {
        boolean isNull;
        try {
            isNull = ObjectUtils.isNull(activity);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().reportException(e);
            return null;
        }
        if (isNull) {
            return null;
        }
        try {
            String title = null;
            if (!TextUtils.isEmpty(activity.getTitle())) {
                title = activity.getTitle().toString();
            }

            // getTitleFromActionBar returns null for an empty or missing bar, and a null here
            // keeps the window title.
            String actionBarTitle = getTitleFromActionBar(activity);
            if (ObjectUtils.isNotEmpty(actionBarTitle)) {
                title = actionBarTitle;
            }
            if (ObjectUtils.isEmpty(title)) {
                PackageManager pm = activity.getPackageManager();
                if (ObjectUtils.isNotNull(pm)) {
                    // getActivityInfo throws NameNotFoundException for an unknown component, and
                    // the outer catch turns that into a null result.
                    PackageItemInfo activityInfo = pm.getActivityInfo(
                            activity.getComponentName(), 0);
                    if (ObjectUtils.isNotNull(activityInfo)
                            && ObjectUtils.isNotEmpty(activityInfo.loadLabel(pm).toString())) {
                        title = activityInfo.loadLabel(pm).toString();
                    }
                }
            }
            return title;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * optString gives "" for a missing key, and a missing _ad_ecpm reads as 0.
     */
    public static JSONObject buildPredefinedEventJson(TrackEvent event) {
        if (!ObjectUtils.isNotNull(event)) {
            return null;
        }

        JSONObject result = new JSONObject();
        try {
            JSONObject predefinedData = event.getPredefinedData();
            String eventId = null;
            String currencyType = null;
            double adEcpm = 0;

            // With no predefined data, both ids stay null. JSONObject.put with a null value
            // removes the key, so the result then holds only _ad_ecpm with 0.
            if (ObjectUtils.isNotNull(predefinedData)) {
                eventId = predefinedData.optString("_event_id");
                currencyType = predefinedData.optString("_currency_type");
                adEcpm = predefinedData.optDouble("_ad_ecpm", 0);
            }

            result.put("_event_id", eventId);
            result.put("_currency_type", currencyType);
            // put with a double throws JSONException for NaN or infinite values, and the catch
            // turns that into a null result.
            result.put("_ad_ecpm", adEcpm);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Adds the app key only when it is non-empty, then the SDK type and library version. A
     * JSONException is logged, and the partly filled object is returned.
     */
    public static JSONObject buildCommonParams() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            String appkey = SdkGlobal.getInstance().getAppKey();
            if (ObjectUtils.isNotEmpty(appkey)) {
                params.put("_appkey", appkey);
            }

            SdkGlobal.getInstance().getEventHelper();
            if (!ObjectUtils.isNotNull(null)) {
                params.put("_sdk_type", "android");
                params.put("_lib_version", "1.2.9.6");
                return params;
            }
        } catch (JSONException e) {
            SdkGlobal.getInstance().getDataReporter().logError("SolarEngineSDK.Util", e.getMessage());
            return params;
        }
        throw null;
    }

    /**
     * Returns true on a cache hit, and also when ContextCompat cannot be resolved, which is
     * cached as granted. Any exception also returns true but is not cached. Only a granted result
     * is cached, so a denied permission is checked again on every call.
     */
    public static boolean checkAndCachePermission(Context context, String permission) {
        try {
            if (grantedPermissions.contains(permission)) {
                return true;
            }

            Class<?> compatClass = null;
            try {
                compatClass = ContextCompat.class;
            } catch (Exception e) {
                // ignore
            }
            if (compatClass == null) {
                try {
                    compatClass = ContextCompat.class;
                } catch (Exception e) {
                    // ignore
                }
            }

            if (compatClass == null) {
                grantedPermissions.add(permission);
                return true;
            }

            // checkSelfPermission is static, so it is invoked with a null receiver. Its Integer
            // result is unboxed and compared with PERMISSION_GRANTED.
            Method checkSelfPermissionMethod = compatClass.getMethod(
                    "checkSelfPermission", Context.class, String.class);
            int hasPermission = (Integer) checkSelfPermissionMethod.invoke(null, context, permission);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().reportException(e);
            return true;
        }
    }

    /**
     * Splits on commas without trimming, so "a, b" gives ["a"," b"]. String.split drops trailing
     * empty parts, so "a,b," gives ["a","b"] and "," gives an empty array, while ",a" keeps a
     * leading empty element. Null or empty input returns null.
     */
    public static JSONArray splitToJsonArray(String str) {
        if (ObjectUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            String[] parts = str.split(",");
            if (parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    jsonArray.put(parts[i]);
                }
            }
            return jsonArray;
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().reportException(e);
            return null;
        }
    }

    /**
     * Checks this process's own pid and uid rather than an IPC caller, so it answers whether the
     * app itself holds INTERNET. A null context gives false.
     */
    public static boolean hasInternetPermission(Context context) {
        if (ObjectUtils.isNull(context)) {
            return false;
        }
        return PackageManager.PERMISSION_GRANTED
                == context.checkPermission("android.permission.INTERNET",
                android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * During an IPC this checks the calling process; otherwise it checks this app itself. A null
     * context gives false.
     */
    public static boolean hasCallingPermission(Context context, String permission) {
        if (ObjectUtils.isNull(context)) {
            return false;
        }
        return PackageManager.PERMISSION_GRANTED
                == context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Fills the same values as buildCommonParams, but as SdkInfo fields. appKey keeps its default
     * when the stored key is empty.
     */
    public static SdkInfo getSdkInfo() {
        SdkInfo sdkInfo = new SdkInfo();
        String appkey = SdkGlobal.getInstance().getAppKey();
        if (ObjectUtils.isNotEmpty(appkey)) {
            sdkInfo.appKey = appkey;
        }

        SdkGlobal.getInstance().getEventHelper();
        if (ObjectUtils.isNotNull(null)) {
            throw null;
        }
        sdkInfo.sdkType = "android";
        sdkInfo.libVersion = "1.2.9.6";
        return sdkInfo;
    }

    /**
     * Returns ua_data.user_data, with a non-empty re_data.user_data nested under "re_data".
     * Example: {"ua_data":{"user_data":{"a":1}},"re_data":{"user_data":{"b":2}}} gives
     * {"a":1,"re_data":{"b":2}}. A null input or a missing ua_data gives an empty object.
     */
    public static JSONObject extractUserData(JSONObject eventData) {
        JSONObject result = new JSONObject();
        if (ObjectUtils.isNull(eventData)) {
            return result;
        }

        try {
            JSONObject uaData = eventData.optJSONObject("ua_data");
            if (ObjectUtils.isNull(uaData)) {
                return result;
            }

            // optJSONObject returns the object stored inside eventData, so the put below also
            // changes the caller's input. If ua_data has no user_data, the method returns null.
            result = uaData.optJSONObject("user_data");
            JSONObject reData = eventData.optJSONObject("re_data");

            if (ObjectUtils.isNotNull(result) && ObjectUtils.isNotNull(reData)
                    && reData.length() > 0) {
                JSONObject reUserData = reData.optJSONObject("user_data");
                if (ObjectUtils.isNotNull(reUserData) && reUserData.length() > 0) {
                    result.put("re_data", reUserData);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }
}
