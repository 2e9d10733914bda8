/*
 * Checks the SQLite trimming rules. Rows in state 2 are always deleted. Once the track table holds
 * more than 10000 rows, the given count of oldest rows by ts is deleted as well. The return value
 * says whether that second step ran.
 */
package app.db

import android.content.ContentValues
import app.tracking.SdkGlobal
import app.tracking.countRows
import app.tracking.resetSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqliteTrimTest {

    /**
     * This runs all inserts in one transaction to keep 10000 rows fast. Row i gets eventId "e"+i
     * and ts i, so the oldest rows are the smallest numbers.
     */
    private fun fill(helper: SeDbHelper, rows: Int, state: Int, from: Int = 0, table: String = "se_track_event") {
        val db = helper.writableDatabase
        db.beginTransaction()
        for (i in from until from + rows) {
            db.insert(table, null, ContentValues().apply {
                put("eventId", "e$i"); put("ts", i.toLong()); put("state", state)
                put("process", SdkGlobal.getInstance().currentProcessName)
            })
        }
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    @Test
    fun trimRemovesSentRowsThenOldestAboveTheLimit() {
        resetSdk()
        SdkGlobal.getInstance().currentProcessName = "p"
        SdkGlobal.getInstance().sdkHelper = app.helper.SdkHelper()
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication())
        val helper = DatabaseManager.getInstance().dbHelper
        // This makes 10000 unsent rows and 50 sent rows, 10050 in total.
        fill(helper, 10000, 0)
        fill(helper, 50, 2, from = 10000)
        // Rows in state 2 go first; 10000 remaining rows are kept.
        assertFalse(SqliteUtils.deleteExcessTrackEvents(helper, "600"))
        assertEquals(10000, countRows("se_track_event"))
        fill(helper, 5, 0, from = 20000)
        // 10005 rows exceed the limit, so the 600 oldest (ts 0 to 599) go: 10005 minus 600 leaves
        // 9405, and none below ts 600 remain.
        assertTrue(SqliteUtils.deleteExcessTrackEvents(helper, "600"))
        assertEquals(9405, countRows("se_track_event"))
        assertEquals(0, countRows("se_track_event", "ts < 600"))

        // The debug and log tables below their limits still lose their sent rows.
        fill(helper, 3, 0, table = "se_debug_track_event")
        fill(helper, 2, 2, from = 3, table = "se_debug_track_event")
        // Three rows stay under the limit, so this returns false after only the two sent rows are
        // removed.
        assertFalse(SqliteUtils.deleteExcessDebugEvents(helper, "600"))
        assertEquals(3, countRows("se_debug_track_event"))
        fill(helper, 3, 0, table = "se_record_log")
        fill(helper, 2, 2, from = 3, table = "se_record_log")
        SqliteUtils.trimRecordLogs(helper, "100")
        assertEquals(3, countRows("se_record_log"))
    }
}
