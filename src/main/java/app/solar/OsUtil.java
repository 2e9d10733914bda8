/*
 * Collects device, app and locale facts for an analytics SDK, and creates the distinct ID that
 * identifies this install. Most getters take a Context, return a fallback value ("", null, 0, -1
 * or false) when it is null, and send any caught failure to the SdkGlobal data reporter instead of
 * throwing. initDistinctId builds the ID from a stored or freshly read Android ID, or from a
 * random UUID plus a timestamp, then encodes and encrypts it. It hands the ID to cacheDistinctId
 * for the in-memory SdkInfo and to persistDistinctId for SettingsStore, and getDistinctIdInfo
 * later reads it back from SdkInfo.
 */
package app.solar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.reyun.solar.engine.utils.store.AESCBCUtil;
import com.reyun.solar.engine.utils.store.AndroidIdUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.util.ObjectUtils;

public final class OsUtil {
    private static final String TAG = "SolarEngineSDK.OsUtil";

    /**
     * Finds the name of the process whose pid matches. Only the first matching entry is checked:
     * if its name is empty, the loop stops and "" is returned. A null list throws inside the try
     * and is reported, also giving "".
     */
    public static String getCurrentProcessName(List<ActivityManager.RunningAppProcessInfo> processes, int pid) {
        String processName = "";
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    if (!TextUtils.isEmpty(processName)) {
                        return processName;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportError(TAG, "getCurrentProcessName", e);
        }
        return "";
    }

    /**
     * Left-pads with zeros to the given width, and never truncates. For example, width 2 and value
     * 5 give "05", while value 123 gives "123". A negative value such as -5 is already two
     * characters long, so it gets no padding.
     */
    public static void appendPadded(StringBuilder out, int width, int value) {
        String num = Integer.toString(value);
        for (int i = 0; i < width - num.length(); i++) {
            out.append('0');
        }
        out.append(num);
    }

    /**
     * Synchronized on the class, so concurrent callers query PackageManager one at a time. Flags 0
     * means no optional PackageInfo fields are requested, and a missing package throws to the
     * caller.
     */
    public static synchronized PackageInfo getPackageInfo(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(packageName, 0);
    }

    public static String getAppLabel(Context context) {
        if (ObjectUtils.isNull(context)) {
            return "";
        }
        try {
            PackageManager pManager = context.getPackageManager();
            // GET_META_DATA is requested, although only the label is used here.
            ApplicationInfo appInfo = pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            CharSequence label = appInfo.loadLabel(pManager);
            return ObjectUtils.isNull(label) ? "" : label.toString();
        } catch (Exception e) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportException(e);
        }
        return "";
    }

    /**
     * Integer division truncates toward zero, so any seconds left in the offset are dropped before
     * the sign is taken. Example: -19800000 ms gives minute -330, then sign '-' and 330, then hour
     * 5 and minute 30. With both flags set the result is "GMT-05:30", and with neither it is
     * "-0530".
     */
    public static String formatUtcOffset(boolean withGmt, boolean withColon, int offsetMillis) {
        char sign;
        StringBuilder stringBuilder = new StringBuilder(9);
        int minute = offsetMillis / 60000;
        if (minute < 0) {
            sign = '-';
            minute = -minute;
        } else {
            sign = '+';
        }

        int hour = minute / 60;
        minute %= 60;

        if (withGmt) {
            stringBuilder.append("GMT");
        }
        stringBuilder.append(sign);
        appendPadded(stringBuilder, 2, hour);
        if (withColon) {
            stringBuilder.append(':');
        }
        appendPadded(stringBuilder, 2, minute);
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null context, an empty key, a missing key, absent metaData or an unknown
     * package. Bundle.getString also yields null when the value stored under the key is not a
     * String. Only NameNotFoundException is caught, so any other runtime failure reaches the
     * caller.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    resultData = applicationInfo.metaData.getString(key);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportException(e);
        }
        return resultData;
    }

    /**
     * Returns -1 both for a null context and when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        if (ObjectUtils.isNull(context)) {
            return -1;
        }


        PackageInfo info = null;
        try {
            info = getPackageInfo(context, context.getPackageName());
        } catch (Throwable t) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportThrowable(t);
        }

        if (ObjectUtils.isNotNull(info)) {
            return info.versionCode;
        }
        return -1;
    }

    /**
     * Needs SdkGlobal to hold a context and SettingsStore to be usable. Any callback is told 104
     * when encoding yields nothing, or 0 on success.
     */
    public static void initDistinctId() {
        int code;
        app.tracking.InitCallback callback = app.tracking.SdkGlobal.getInstance().getInitCallback();
        String androidId = SettingsStore.getStringValue("android_id");
        // A cached Android ID in SettingsStore takes priority, so the system is asked only when
        // nothing was stored.
        if (TextUtils.isEmpty(androidId)) {
            androidId = AndroidIdUtil.getAndroidId(app.tracking.SdkGlobal.getInstance().getContext());
        }

        String distinctId;
        if (ObjectUtils.isEmpty(androidId)) {
            // The UUID plus current-millis fallback gives a fresh ID on every call that reaches
            // it, because nothing here looks up an earlier stored distinct_id.
            distinctId = UUID.randomUUID() + String.valueOf(System.currentTimeMillis());
            distinctId = AESCBCUtil.encode(distinctId);
        } else {
            distinctId = AESCBCUtil.encode(androidId);
        }

        if (ObjectUtils.isEmpty(distinctId)) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onInitResult(104);
            }
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportMessage(TAG, "distinctid create failed");
            return;
        }

        Log.e(TAG, "solar engine SDK init success!");

        // 1001: derived from the Android ID, 1002: generated from a random UUID
        if (ObjectUtils.isEmpty(androidId)) {
            code = 1002;
        } else {
            code = 1001;
        }
        // The value is encrypted after encode, so both cache and storage hold the
        // twice-transformed string.
        distinctId = AESCBCUtil.encrypt(distinctId);
        // Caching in SdkInfo before onInitResult(0) means a callback that calls getDistinctIdInfo
        // already sees the new ID, while the SettingsStore write comes only after the callback
        // returns.
        cacheDistinctId(distinctId, code);

        if (ObjectUtils.isNotNull(callback)) {
            callback.onInitResult(0);
        }
        persistDistinctId(distinctId, code);
    }

    public static boolean isTablet(Context context) {
        if (ObjectUtils.isNull(context)) {
            return false;
        }
        // Masks out the screen-size bits of screenLayout, so both LARGE and XLARGE count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth is the default display's width in pixels, and it changes with rotation.
        return manager.getDefaultDisplay().getWidth();
    }

    public static String getLocale() {
        String language = null;
        try {
            Locale locale = Locale.getDefault();
            // Locale.toString gives forms such as "en_US", unlike getLanguage below, which gives
            // only "en".
            language = ObjectUtils.isNull(locale) ? null : locale.toString();
        } catch (Exception e) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportException(e);
        }
        return language;
    }

    public static String getUtcOffset() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, so during summer time the string can differ
        // from the offset clocks are actually using.
        int offsetMillis = tz.getRawOffset();
        return formatUtcOffset(true, true, offsetMillis);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {
        if (ObjectUtils.isNull(context)) {
            return "";
        }

        PackageInfo info = null;
        try {
            info = getPackageInfo(context, context.getPackageName());
        } catch (Throwable t) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportThrowable(t);
        }

        if (ObjectUtils.isNotNull(info)) {
            // Unlike the null-context case, which returns "", a failed lookup yields null.
            return info.versionName;
        }
        return null;
    }

    public static String getDeviceModel() {
        String deviceModel = "";
        try {
            // Brand and model are joined with no separator.
            deviceModel = android.os.Build.BRAND + android.os.Build.MODEL;
        } catch (Exception e) {
        }
        return deviceModel;
    }

    /**
     * Does nothing when SdkInfo is not yet set, so the ID is then kept only by persistDistinctId.
     */
    public static void cacheDistinctId(String distinctId, int type) {
        analytics.EventRecord sdkInfo = app.tracking.SdkGlobal.getInstance().getSdkInfo();
        if (ObjectUtils.isNotNull(sdkInfo)) {
            sdkInfo.setDistinctId(distinctId);
            sdkInfo.setDistinctIdType(type);
        }
    }

    /**
     * True only when one entry matches both pid and name; TextUtils.equals treats two nulls as
     * equal.
     */
    public static boolean isMainProcess(List<ActivityManager.RunningAppProcessInfo> processes, int pid, String processName) {
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid && TextUtils.equals(appProcess.processName, processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportError(TAG, "isMainProcess", e);
        }
        return false;
    }

    public static void persistDistinctId(String distinctId, int type) {
        // An empty ID is not written, so a previously stored value stays.
        if (ObjectUtils.isEmpty(distinctId)) {
            return;
        }
        SettingsStore.putStringValue("distinct_id", distinctId);

        SettingsStore.putIntValue("distinct_id_type", type);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        if (context == null) {
            return null;
        }

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                return activityManager.getRunningAppProcesses();
            }
        } catch (Exception e) {
            // The reported label says getRunningTasks, although the call is
            // getRunningAppProcesses.
            app.tracking.SdkGlobal.getInstance().getDataReporter().reportError(TAG, "getRunningTasks", e);
        }
        return null;
    }

    public static String getPackageName(Context context) {
        if (ObjectUtils.isNull(context)) {
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Always returns a map, which is empty when SdkInfo is absent. Otherwise it has "distinctId"
     * (possibly "") and "distinctIdType", and the type is forced to -1001 whenever the ID is
     * empty.
     */
    public static Map<Object, Object> getDistinctIdInfo() {
        Map<Object, Object> result = new HashMap<>();

        analytics.EventRecord sdkInfo = app.tracking.SdkGlobal.getInstance().getSdkInfo();
        if (ObjectUtils.isNull(sdkInfo)) {
            return result;
        }

        int distinctIdType = sdkInfo.getDistinctIdType();
        String distinctId = sdkInfo.getDistinctId();
        if (ObjectUtils.isEmpty(distinctId)) {
            result.put("distinctId", "");
            distinctIdType = -1001;
        } else {
            result.put("distinctId", distinctId);
        }
        result.put("distinctIdType", distinctIdType);

        return result;
    }

    public static float getScreenDensity(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0f;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        if (ObjectUtils.isNull(context)) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static long getBootTime() {
        // Estimates boot time in epoch millis by subtracting uptime since boot from wall-clock
        // time. For example, now 1,000,000 minus elapsed 400,000 gives 600,000. Changing the wall
        // clock shifts the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static String generateUuid() {
        // Removing the hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUserAgent() {
        // A WebView may only be created on the main thread, so other threads use the JVM's
        // http.agent property, which can be null. On the main thread a temporary WebView is
        // destroyed right after its user agent is read, and an empty result becomes "".
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return System.getProperty("http.agent");
        } else {
            WebView webView = new WebView(app.tracking.SdkGlobal.getInstance().getContext());
            String userAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
            return TextUtils.isEmpty(userAgent) ? "" : userAgent;
        }
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer becomes "", and surrounding whitespace is trimmed.
        return manufacturer == null ? "" : manufacturer.trim();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    
}
