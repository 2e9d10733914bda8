/*
 * A single eagerly built instance holds one SeDbHelper, null until the first init, so getDbHelper
 * callers depend on init having run.
 */
package app.db;

import android.content.Context;

/**
 * Holds the SDK's event database helper.
 */
public final class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    public volatile SeDbHelper dbHelper;

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (dbHelper == null) {
            // Built from the application context, not the caller's.
            dbHelper = new SeDbHelper(context.getApplicationContext());
        }
    }

    public SeDbHelper getDbHelper() {
        return dbHelper;
    }
}
