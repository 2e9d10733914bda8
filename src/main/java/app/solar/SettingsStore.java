/*
 * Stores key-value settings in one of two backends. When the SDK's lifecycle flag is on and a
 * ContentResolver was obtained, reads and writes go through a content provider via
 * ContentProviderUtils; otherwise they use a private SharedPreferences file. Only the constructor
 * creates prefs. Readers call initResolver lazily but writers do not, so an early write may go to
 * prefs or be dropped. With no backend, reads return the given default and writes do nothing. The
 * adid, distinct_id and android_id strings are also kept in an in-memory cache.
 */
package app.solar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.reyun.solar.engine.db.SolarEngineContentProvider;

import java.util.HashMap;

import app.db.ContentProviderUtils;
import app.tracking.SdkGlobal;
import app.util.ObjectUtils;

public class SettingsStore {
    public static SettingsStore instance;
    /**
     * Shared by every instance and static method. It is set once from the application context, so
     * it does not keep an activity alive.
     */
    public static SharedPreferences prefs;
    /**
     * Set by initResolver and never cleared here. While it is non-null, every lifecycle-mode read
     * and write goes to the provider instead of prefs.
     */
    public static ContentResolver resolver;

    /**
     * Consulted only for adid, distinct_id and android_id, though getStringOrDefault stores any
     * non-empty value it reads.
     */
    public static HashMap<String, String> identityCache = new HashMap<>();

    /**
     * Returns the first instance for the whole process, and the context passed on later calls is
     * ignored.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /**
     * prefs is created only once however many instances are built. The resolver is tried only in
     * lifecycle mode.
     */
    public SettingsStore(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("solar_engine_sp",
                    Context.MODE_PRIVATE);
        }

        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            initResolver();
        }
    }

    /**
     * Returns at once when a resolver already exists. Otherwise it needs lifecycle mode and an SDK
     * context. A failure is reported and leaves resolver null, so the next call tries again.
     */
    public static void initResolver() {
        if (resolver != null) {
            return;
        }
        if (!SdkGlobal.getInstance().isLifecycleEnabled()) {
            return;
        }

        Context context = SdkGlobal.getInstance().getContext();
        if (context == null) {
            return;
        }

        try {
            resolver = context.getContentResolver();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().reportException(e);
        }
    }

    /**
     * The routing used by every put method: provider when lifecycle mode has a resolver, otherwise
     * prefs through an asynchronous apply, otherwise nowhere.
     */
    public static void putLongValue(String key, long value) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            if (resolver != null) {
                putLongToProvider(resolver, key, value);
                return;
            }
            if (prefs == null) {
                return;
            }
        } else if (prefs == null) {
            return;
        }
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * In lifecycle mode without a resolver, the read goes through getStringOrDefault and so
     * through the identity cache. Outside lifecycle mode, prefs is read directly and bypasses the
     * cache. With no backend, an empty string is returned.
     */
    public static String getStringValue(String key) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            initResolver();
            if (resolver != null) {
                return getStringFromProvider(resolver, key, "");
            }
            if (prefs != null) {
                return getStringOrDefault(key, "");
            }
        } else if (prefs != null) {
            return prefs.getString(key, "");
        }
        return "";
    }

    /**
     * A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
     */
    public static long getLongValue(String key) {
        return getLongOrDefault(key, -1L);
    }

    public static long getLongOrDefault(String key, long defaultValue) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            initResolver();
            if (resolver != null) {
                return getLongFromProvider(resolver, key, defaultValue);
            }
            if (prefs == null) {
                return defaultValue;
            }
        } else if (prefs == null) {
            return defaultValue;
        }
        return prefs.getLong(key, defaultValue);
    }

    /**
     * key must be non-null, since key.equals runs first. The identity cache is updated before the
     * write, so it holds the new value even when no backend exists and the write is dropped.
     */
    public static void putStringValue(String key, String value) {
        if (key.equals("adid") || key.equals("distinct_id")
                || key.equals("android_id")) {
            // An empty value is still written and drops a cached entry, so getStringOrDefault
            // reads that key from prefs again.
            if (ObjectUtils.isNotEmpty(key) && ObjectUtils.isNotEmpty(value)) {
                identityCache.put(key, value);
            } else {
                identityCache.remove(key);
            }
        }

        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            if (resolver != null) {
                putStringToProvider(resolver, key, value);
                return;
            }
            if (prefs == null) {
                return;
            }
        } else if (prefs == null) {
            return;
        }
        prefs.edit().putString(key, value).apply();
    }

    public static void putBooleanValue(String key, boolean value) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            if (resolver != null) {
                putBooleanToProvider(resolver, key, value);
                return;
            }
            if (prefs == null) {
                return;
            }
        } else if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putIntValue(String key, int value) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            if (resolver != null) {
                putIntToProvider(resolver, key, value);
                return;
            }
            if (prefs == null) {
                return;
            }
        } else if (prefs == null) {
            return;
        }
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A missing key, or a missing backend, reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            initResolver();
            if (resolver != null) {
                return getBooleanFromProvider(resolver, key, defaultValue);
            }
            if (prefs == null) {
                return defaultValue;
            }
        } else if (prefs == null) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Resolves the backend the same way as getLongOrDefault, calling initResolver before checking
     * for the provider.
     */
    public static int getIntValue(String key, int defaultValue) {
        if (SdkGlobal.getInstance().isLifecycleEnabled()) {
            initResolver();
            if (resolver != null) {
                return getIntFromProvider(resolver, key, defaultValue);
            }
            if (prefs == null) {
                return defaultValue;
            }
        } else if (prefs == null) {
            return defaultValue;
        }
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Each provider helper passes one operation constant to ContentProviderUtils to pick the typed
     * query or update. The resolver parameter shadows the static field.
     */
    public static String getStringFromProvider(ContentResolver resolver, String key,
                                               String defaultValue) {
        return ContentProviderUtils.queryString(resolver, key, defaultValue,
                SolarEngineContentProvider.QUERY_STRING);
    }

    public static void putStringToProvider(ContentResolver resolver, String key, String value) {
        ContentProviderUtils.updateString(resolver, key, value,
                SolarEngineContentProvider.UPDATE_STRING);
    }

    public static long getLongFromProvider(ContentResolver resolver, String key,
                                           long defaultValue) {
        return ContentProviderUtils.queryLong(resolver, key, defaultValue,
                SolarEngineContentProvider.QUERY_LONG);
    }

    public static void putLongToProvider(ContentResolver resolver, String key, long value) {
        ContentProviderUtils.updateLong(resolver, key, value,
                SolarEngineContentProvider.UPDATE_LONG);
    }

    public static int getIntFromProvider(ContentResolver resolver, String key, int defaultValue) {
        return ContentProviderUtils.queryInt(resolver, key, defaultValue,
                SolarEngineContentProvider.QUERY_INT);
    }

    public static void putIntToProvider(ContentResolver resolver, String key, int value) {
        ContentProviderUtils.updateInt(resolver, key, value,
                SolarEngineContentProvider.UPDATE_INT);
    }

    public static void putBooleanToProvider(ContentResolver resolver, String key, boolean value) {
        ContentProviderUtils.updateBoolean(resolver, key, value,
                SolarEngineContentProvider.UPDATE_BOOLEAN);
    }

    public static boolean getBooleanFromProvider(ContentResolver resolver, String key,
                                                 boolean defaultValue) {
        return ContentProviderUtils.queryBoolean(resolver, key, defaultValue,
                SolarEngineContentProvider.QUERY_BOOLEAN);
    }

    /**
     * For the three identity keys, a cached value wins over prefs. Otherwise prefs is read and any
     * non-empty result is cached. Example: with adid "x" in prefs, the first call caches "x";
     * after putStringValue("adid","y"), the cache returns "y". prefs is read without a null check,
     * so callers reach this only when prefs exists, as getStringValue does.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        if (key.equals("adid") || key.equals("distinct_id")
                || key.equals("android_id")) {
            if (identityCache.containsKey(key)) {
                return identityCache.get(key);
            }
        }
        String value = prefs.getString(key, defaultValue);
        if (ObjectUtils.isNotEmpty(value)) {
            identityCache.put(key, value);
        }
        return value;
    }
}
