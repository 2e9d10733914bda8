/*
 * Static guards that return booleans for callers to test before touching a ContentResolver or an
 * SQLiteDatabase.
 */
package app.util;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Checks made before a provider call or a schema change.
 */
public final class ProviderChecks {

    public static boolean isValidKey(String key) {
        return !TextUtils.isEmpty(key);
    }

    public static boolean isResolverReady(ContentResolver resolver) {
        return resolver != null;
    }

    /**
     * True when the database cannot take writes: absent, closed or opened read-only.
     */
    public static boolean isDatabaseUnusable(SQLiteDatabase db) {
        return db == null || !db.isOpen() || db.isReadOnly();
    }
}
