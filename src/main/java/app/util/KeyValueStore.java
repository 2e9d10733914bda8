package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.tracking.SdkGlobal;

/**
 * The SDK's own key-value file. It opens on the SDK's context at first use; before init there is no
 * context, so writes are dropped and reads return the default.
 */
public final class KeyValueStore {

    private static final KeyValueStore INSTANCE = new KeyValueStore();

    private SharedPreferences preferences;

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private synchronized SharedPreferences prefs() {
        Context context = SdkGlobal.getInstance().getContext();
        if (preferences == null && context != null) {
            preferences = context.getApplicationContext()
                    .getSharedPreferences("solar_engine_store", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences p = prefs();
        return p == null ? defaultValue : p.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        SharedPreferences p = prefs();
        return p == null ? defaultValue : p.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        SharedPreferences p = prefs();
        return p == null ? defaultValue : p.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences p = prefs();
        return p == null ? defaultValue : p.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        SharedPreferences p = prefs();
        return p != null && p.contains(key);
    }

    public void remove(String key) {
        SharedPreferences p = prefs();
        if (p != null) p.edit().remove(key).apply();
    }
}
