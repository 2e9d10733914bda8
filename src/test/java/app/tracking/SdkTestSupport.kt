/*
 * Test helpers for the tracking tests: a reset of the SDK singletons, a polling wait and a row
 * count on the SDK database.
 */
package app.tracking

import app.db.DatabaseManager
import app.solar.SettingsStore

/** Clears the SDK's process-wide state so each Robolectric test starts on a fresh app. */
fun resetSdk() {
    val g = SdkGlobal.getInstance()
    // The timer is cancelled before it is dropped, so its tasks cannot fire into the next test.
    g.timer?.cancel()
    g.timer = null
    g.settingStore = null
    g.context = null
    g.sender = null
    g.eventTracker = null
    g.debug = false
    g.multiProcessSupported = false
    g.providerAvailable = false
    SettingsStore.instance = null
    SettingsStore.prefs = null
    SettingsStore.resolver = null
    SettingsStore.identityCache.clear()
    DatabaseManager.getInstance().dbHelper = null
    PostInitTask.getInstance().networkListener = null
}

/**
 * Polls `check` every 20 ms until `millis` have passed. A last check after the deadline still
 * counts a condition that turned true during the final sleep.
 */
fun waitFor(millis: Long = 10_000, check: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        if (check()) return true
        Thread.sleep(20)
    }
    return check()
}

/**
 * `where` is pasted into the SQL as it is; the default "1" counts every row.
 */
fun countRows(table: String, where: String = "1"): Int =
    DatabaseManager.getInstance().dbHelper.readableDatabase
        .rawQuery("SELECT COUNT(*) FROM $table WHERE $where", null)
        .use { it.moveToFirst(); it.getInt(0) }
