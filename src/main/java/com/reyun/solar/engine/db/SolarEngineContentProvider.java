/*
 * Serves typed reads and writes of one SharedPreferences file to callers that reach it by the URIs
 * that init builds. query and update pick the value type from the URI's last segment. They pass
 * the key, the fixed arguments and the store to ContentProviderUtils. onCreate, which Android runs
 * before any request, opens the store. init must run before callers use the URI strings.
 */
package com.reyun.solar.engine.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import app.db.ContentProviderUtils;

/**
 * The SDK's settings provider, so that every process of the app reads and writes one store. The
 * key travels as the selection; the URI's last segment names the operation and the type. Values
 * live in the same SharedPreferences file that SettingsStore uses (model 1).
 */
public class SolarEngineContentProvider extends ContentProvider {
    /**
     * init sets this last, so a reader that sees true also sees the URI strings written before it.
     */
    public static volatile boolean initialized;
    public static String AUTHORITY;
    public static String QUERY_STRING;
    public static String QUERY_INT;
    public static String QUERY_LONG;
    public static String QUERY_BOOLEAN;
    public static String UPDATE_STRING;
    public static String UPDATE_INT;
    public static String UPDATE_LONG;
    public static String UPDATE_BOOLEAN;

    private SharedPreferences prefs;

    public static synchronized void init(String packageName) {
        AUTHORITY = packageName + ".solarengine.provider";
        String base = "content://" + AUTHORITY + "/";
        QUERY_STRING = base + "query_string";
        QUERY_INT = base + "query_int";
        QUERY_LONG = base + "query_long";
        QUERY_BOOLEAN = base + "query_boolean";
        UPDATE_STRING = base + "update_string";
        UPDATE_INT = base + "update_int";
        UPDATE_LONG = base + "update_long";
        UPDATE_BOOLEAN = base + "update_boolean";
        initialized = true;
    }

    @Override
    public boolean onCreate() {
        prefs = getContext().getSharedPreferences("solar_engine_sp", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String key, String[] args, String sortOrder) {
        // An unknown segment yields a null cursor, which callers must handle as no answer.
        switch (uri.getLastPathSegment()) {
            case "query_string":
                return ContentProviderUtils.buildStringCursor(key, 1, null, prefs);
            case "query_int":
                return ContentProviderUtils.buildIntCursor(key, 1, null, prefs);
            case "query_long":
                return ContentProviderUtils.buildLongCursor(key, 1, null, prefs);
            case "query_boolean":
                return ContentProviderUtils.buildBooleanCursor(key, 1, null, prefs);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String key, String[] args) {
        // An unknown segment updates nothing and reports 0 rows.
        switch (uri.getLastPathSegment()) {
            case "update_string":
                return ContentProviderUtils.saveString(values, key, 1, null, prefs);
            case "update_int":
                return ContentProviderUtils.saveInt(values, key, 1, null, prefs);
            case "update_long":
                return ContentProviderUtils.saveLong(values, key, 1, null, prefs);
            case "update_boolean":
                return ContentProviderUtils.saveBoolean(values, key, 1, null, prefs);
            default:
                return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * No MIME types or inserts are served; values are written through update.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String key, String[] args) {
        // The key is removed for any URI, not only for the query or update ones.
        return ContentProviderUtils.removeValue(key, 1, null, prefs);
    }
}
