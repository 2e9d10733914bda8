/*
 * Stores, reads, updates and trims rows in three SQLite tables: se_track_event,
 * se_debug_track_event and se_record_log. Every method scopes its rows to the current process name
 * from SdkGlobal: inserts stamp it into the "process" column, and each query, update and delete
 * filters on it, so processes never touch each other's rows. Each database method follows the same
 * steps: getDatabase, then isDatabaseUsable, then beginTransaction, then the statement, then
 * markTransactionSuccessful, with endTransaction in a finally block. Exceptions are logged through
 * the data reporter, never thrown, so a failure shows up as null, 0, false or an empty list. Query
 * methods hand back open cursors that callers turn into EventInfo objects with parseEventInfoList;
 * joinEventIds turns such a list back into the id list that the update and remove methods splice
 * into their IN clauses.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.solar.EventDecorator;
import app.tracking.SdkGlobal;

import com.reyun.solar.engine.db.EventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对sqlite数据库进行操作
 */
public class SqliteUtils {

    /**
     * 接入查询数据库表数据大小
     */
    public static long getTableSize(SeDbHelper seDbHelper, String table) {

        // getDatabase returns null for a null helper or a failed open, and isDatabaseUsable
        // rejects that as well as a read-only database, so the method reports 0 without starting a
        // transaction.
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return 0;
        }
        beginTransaction(db);
        Cursor countCursor = null;
        Cursor pageSizeCursor = null;
        try {

            long count = 0;
            long pageSize = 0;

            countCursor = db.rawQuery("PRAGMA page_count('" + table + "')", null, null);
            pageSizeCursor = db.rawQuery("PRAGMA page_size", null, null);
            // Both cursors must yield a first row. If either is empty, the result stays 0.
            if (countCursor != null && pageSizeCursor != null && pageSizeCursor.moveToFirst() && countCursor.moveToFirst()) {
                count = countCursor.getLong(0);
                pageSize = pageSizeCursor.getLong(0);
                // For example, a page count of 25 and a page size of 4096 give 102400. The value
                // is returned from inside the try; the finally block still ends the transaction
                // and closes both cursors.
                return count * pageSize;
            }
            // This is only reached when a cursor had no row. The method then falls through to
            // return 0.
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "getTableSize", e);
        } finally {
            endTransaction(db);
            closeCursor(countCursor);
            closeCursor(pageSizeCursor);
        }
        // Also the result after a logged exception.
        return 0;
    }

    /***************************************************se_track_event 事件表******************************************************************************/

    /**
     * 接入查询数据库
     */
    public static Cursor queryTrackEvents(SeDbHelper seDbHelper, String sqlite_event_number_per_request) {
        // The caller owns the returned cursor and must close it. Null means the database was
        // unusable or the query threw.
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Only rows in state 3 or 0 are picked. Lower importanceLevel values come first, and
            // within a level the newest ts comes first. The row cap is bound as a string argument
            // to LIMIT, so a page of at most that many rows is returned.
            result = db.rawQuery(
                    "SELECT * FROM se_track_event WHERE state in (?,?) AND process = ? ORDER BY importanceLevel ASC ,ts DESC LIMIT ?",
                    new String[]{String.valueOf(3), String.valueOf(0),
                            SdkGlobal.getInstance().getCurrentProcessName(), sqlite_event_number_per_request},
                    null);
            // Nothing here writes, so marking success only lets the transaction end normally. The
            // cursor stays open after endTransaction.
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findEvent", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 查询新增数据
     */
    public static Cursor queryAppInstallEvents(SeDbHelper seDbHelper) {
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Matches every _appInstall row of this process whatever its state, unlike
            // queryAppInstallEventsOnly below.
            result = db.rawQuery("SELECT * FROM se_track_event WHERE trackEventName = ? AND process = ?", new String[]{"_appInstall", SdkGlobal.getInstance().getCurrentProcessName()}, null);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAppInstallEvent", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 按状态查询安装事件数据
     */
    public static Cursor queryAppInstallEventsOnly(SeDbHelper seDbHelper) {
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Same event name as above, but only rows in state 3 or 0 are returned. Rows in other
            // states are left out.
            result = db.rawQuery("SELECT * FROM se_track_event WHERE trackEventName = ? AND state in (?,?) AND process = ?", new String[]{"_appInstall", String.valueOf(3), String.valueOf(0), SdkGlobal.getInstance().getCurrentProcessName()}, null);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAppInstallOnly", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 新增事件
     */
    public static void insertTrackEvent(SeDbHelper seDbHelper, ContentValues contentValues) {
        // A null argument is ignored before the database is opened.
        if (contentValues == null) {
            return;
        }
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // The caller's ContentValues object is changed: its "process" entry is set or
            // overwritten. The process value is never taken from createContentValues.
            contentValues.put("process", SdkGlobal.getInstance().getCurrentProcessName());
            // The insert return value is not checked. A row rejected by SQLite still leads to a
            // successful mark.
            db.insert("se_track_event", null, contentValues);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "insert", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 删除过多的事件数据，保证数据库容量正常
     */
    public static boolean deleteExcessTrackEvents(SeDbHelper seDbHelper, String trimCount) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return false;
        }
        beginTransaction(db);
        try {
            // Rows in state 2 are purged first. The integer 2 is bound here, whereas the debug
            // variant binds the string "2".
            db.execSQL("delete from se_track_event where state = ? and process = ?", new Object[]{2,
                    SdkGlobal.getInstance().getCurrentProcessName()});

            // The count runs inside the same transaction, after the purge, so it already excludes
            // the deleted state-2 rows.
            cursor = db.rawQuery("select count(*) from se_track_event where process = ?", new String[]{SdkGlobal.getInstance().getCurrentProcessName()}, null);

            // If the count cursor has no row, the trim is skipped but the purge is still committed
            // and true is returned.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                // Up to 10000 rows of this process are kept untouched. Only above that are the
                // trimCount oldest rows by ts removed: 10600 rows with trimCount "600" leave
                // 10000. A false result means no trim happened here.
                if (count <= 10000) {
                    // Keep the state-2 delete above: returning without the mark would roll it back.
                    markTransactionSuccessful(db);
                    return false;
                }
                // The subquery picks the trimCount rows with the smallest ts for this process, and
                // the outer delete removes them by eventId, again limited to this process.
                String rawQuery = "delete from se_track_event where eventId in (select eventId from se_track_event where process = ? order by ts asc limit ?) and process = ?";
                // trimCount is bound as a LIMIT argument. A String[] is accepted because execSQL
                // takes Object[].
                db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName(), trimCount, SdkGlobal.getInstance().getCurrentProcessName()});
            }
            // Marks the purge and the trim as one unit; if the trim throws, neither is kept.
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAllAndDelete", e);
            // The finally block still runs, so the transaction is ended without the mark and both
            // deletes are rolled back.
            return false;
        } finally {
            endTransaction(db);
            closeCursor(cursor);
        }
        // True after a trim, or when the count cursor was empty.
        return true;
    }

    /**
     * 删除老数据
     */
    public static void deleteOldTrackEvents(SeDbHelper seDbHelper, String mMax) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Unlike deleteExcessTrackEvents, this deletes without a count check or a state-2
            // purge. For example, mMax "100" removes the 100 rows of this process with the
            // smallest ts. mMax is spliced into the SQL text rather than bound.
            String rawQuery = "DELETE FROM se_track_event WHERE eventId IN (SELECT eventId FROM se_track_event WHERE process = ? ORDER BY ts ASC LIMIT " + mMax + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName(), SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "deleteOldData", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 根据eventId修改事件状态
     */
    public static void updateTrackEventsState(SeDbHelper seDbHelper, String eventIds, String eventState) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // eventIds is spliced as the IN list, in the quoted, comma-separated form that
            // joinEventIds builds, such as 'a','b'. Only the new state and the process are bound.
            String rawQuery = "UPDATE se_track_event SET state = ? WHERE eventId IN (" + eventIds + ") and process = ?";
            // Ids outside this process are not changed, even when they are listed.
            db.execSQL(rawQuery, new String[]{eventState, SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "updateAll", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 将状态为1的事件数据更新为指定状态
     */
    public static void updateAllTrackEventsState(SeDbHelper seDbHelper, String setState) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            ContentValues cv = new ContentValues();
            cv.put("state", setState);
            String whereClause = "state = ? and process = ?";
            String[] whereArgs = new String[]{String.valueOf(1), SdkGlobal.getInstance().getCurrentProcessName()};
            // Only rows currently in state 1 of this process move to setState. The value is stored
            // as the string put into cv, and the number of changed rows is not used.
            db.update("se_track_event", cv, whereClause, whereArgs);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "updateAll", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 根据eventId删除事件
     */
    public static void removeTrackEventsByIds(SeDbHelper seDbHelper, String eventIds) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Same id list form as updateTrackEventsState; rows of other processes with these ids
            // stay.
            String rawQuery = "DELETE FROM se_track_event WHERE eventId IN (" + eventIds + ") and process = ?";
            db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "removeAll", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 解析查询之后的数据
     */
    public static List<EventInfo> parseEventInfoSimple(Cursor cursor) {
        // Passing false means EventDecorator is not applied to the parsed rows.
        return parseEventInfoList(cursor, false);
    }

    /***************************************************se_debug_track_event debug模式下事件表******************************************************************************/

    /**
     * 查询所有debug模式下的事件数据
     */
    public static Cursor queryDebugEvents(SeDbHelper seDbHelper, String mMax) {
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Same selection and order as queryTrackEvents, but on the debug table, with mMax as
            // the bound LIMIT. It uses the two-argument rawQuery overload.
            result = db.rawQuery("SELECT * FROM se_debug_track_event WHERE state IN (?,?) AND process = ? ORDER BY importanceLevel ASC, ts DESC LIMIT ?",
                    new String[]{String.valueOf(3),
                            String.valueOf(0),
                            SdkGlobal.getInstance().getCurrentProcessName(),
                            mMax});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "queryAllDebugEventByTms", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 新增插入debug模式下的事件数据
     */
    public static void insertDebugEvent(SeDbHelper seDbHelper, ContentValues contentValues) {
        // A null argument returns early, as in insertTrackEvent.
        if (contentValues == null) {
            return;
        }
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // As with the track table, this overwrites "process" in the caller's ContentValues.
            contentValues.put("process", SdkGlobal.getInstance().getCurrentProcessName());
            db.insert("se_debug_track_event", null, contentValues);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "insertDebugModelEvent", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 删除debug模式下过多的数据，保证数据库容量正常
     */
    public static boolean deleteExcessDebugEvents(SeDbHelper seDbHelper, String trimCount) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return false;
        }
        beginTransaction(db);
        try {
            // Same steps as deleteExcessTrackEvents, on the debug table with the same cap of 10000
            // rows. The state is bound as the string "2".
            db.execSQL("delete from se_debug_track_event where state = ? and process = ?",
                    new String[]{String.valueOf(2), SdkGlobal.getInstance().getCurrentProcessName()});

            // Counted after the purge, within the same transaction.
            cursor = db.rawQuery("select count(*) from se_debug_track_event where process = ?", new String[]{SdkGlobal.getInstance().getCurrentProcessName()}, null);

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count <= 10000) {
                    // Keep the state-2 delete above: returning without the mark would roll it back.
                    markTransactionSuccessful(db);
                    return false;
                }
                // Removes the trimCount oldest debug rows of this process by ts. For example,
                // 10300 rows with trimCount "300" leave 10000.
                String rawQuery = "delete from se_debug_track_event where eventId in (select eventId from se_debug_track_event where process = ? order by ts asc limit ?) and process = ?";
                db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName(), trimCount, SdkGlobal.getInstance().getCurrentProcessName()});
            }
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "queryAllAndDeleteDebugModelEvent", e);
            return false;
        } finally {
            endTransaction(db);
            closeCursor(cursor);
        }
        return true;
    }

    /**
     * 删除老数据
     */
    public static void deleteOldDebugEvents(SeDbHelper seDbHelper, String mMax) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // No count check: the mMax oldest debug rows of this process always go. mMax is
            // spliced into the SQL text.
            String rawQuery = "DELETE FROM se_debug_track_event WHERE eventId IN (SELECT eventId FROM se_debug_track_event WHERE process = ? ORDER BY ts ASC LIMIT " + mMax + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName(), SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "deleteOldDebugEventData", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 根据eventId修改debug模式下的数据状态
     */
    public static void updateDebugEventsState(SeDbHelper seDbHelper, String eventIds, String eventState) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Same statement as updateDebugEventStateByIds below; both set one state on the listed
            // ids within this process.
            String rawQuery = "UPDATE se_debug_track_event SET state = ? WHERE eventId IN (" + eventIds + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{eventState, SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "updateAllDebugModelEvent", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 更新已经查询出的debug模式下的数据
     */
    public static void updateDebugEventStateByIds(SeDbHelper seDbHelper, String eventIds, String eventState) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Identical SQL to updateDebugEventsState; only the logged tag differs.
            String rawQuery = "UPDATE se_debug_track_event SET state = ? WHERE eventId IN (" + eventIds + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{eventState, SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "updateAllDebugEvent", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 根据eventId删除debug模式下的事件
     */
    public static void removeDebugEventsByIds(SeDbHelper seDbHelper, String eventIds) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // eventIds is the same quoted id list that joinEventIds produces.
            String rawQuery = "DELETE FROM se_debug_track_event WHERE eventId IN (" + eventIds + ") AND process = ?";
            // Only the process name is bound; the id list is part of the SQL text.
            db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "removeAllDebugModelEvent", e);
        } finally {
            endTransaction(db);
        }
    }

    /***************************************************se_record_log数据库日志表******************************************************************************/

    /**
     * 查询不包含指定eventId的日志数据
     */
    public static Cursor queryRecordLogsExcludingId(SeDbHelper seDbHelper, String mMax, String excludedEventId) {
        // Returns a cursor the caller must close, or null when the database is unusable or the
        // query failed.
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Unlike the event tables, logs come out oldest first within each importanceLevel.
            // Every row whose eventId equals excludedEventId is left out.
            String rawQuery = "SELECT * FROM se_record_log WHERE state in (?,?) and eventId != ? and process = ? ORDER BY importanceLevel ASC, ts ASC LIMIT ?";
            // Bind order matches the placeholders: states 0 and 3, then excludedEventId, then the
            // process, then the LIMIT mMax.
            result = db.rawQuery(rawQuery, new String[]{String.valueOf(0), String.valueOf(3), excludedEventId, SdkGlobal.getInstance().getCurrentProcessName(), mMax}, null);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAllRecordLogOrderByTms", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 查询日志相关数据
     */
    public static Cursor queryRecordLogs(SeDbHelper seDbHelper, String mMax) {
        Cursor result = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return null;
        }
        beginTransaction(db);
        try {
            // Narrower than queryRecordLogsExcludingId: only state 3 is returned, with no excluded
            // id, oldest first within each importanceLevel.
            result = db.rawQuery("SELECT * FROM se_record_log WHERE state = ? AND process = ? ORDER BY importanceLevel ASC, ts ASC LIMIT ?",
                    new String[]{String.valueOf(3), SdkGlobal.getInstance().getCurrentProcessName(), mMax}, null);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAllRecordLogOrderByTms", e);
        } finally {
            endTransaction(db);
        }
        return result;
    }

    /**
     * 更新已经查询出来的日志类型的数据
     */
    public static void updateRecordLogState(SeDbHelper seDbHelper, String recordLogIds, String recordLogState) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // recordLogIds uses the same quoted, comma-separated form as joinEventIds output, and
            // the match is on eventId.
            String rawQuery = "UPDATE se_record_log SET state = ? WHERE eventId IN (" + recordLogIds + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{recordLogState, SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "updateAllRecordLog", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 根据eventId删除日志类数据
     */
    public static void removeRecordLogsByIds(SeDbHelper seDbHelper, String recordLogIds) {
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Deletes only the listed log ids of this process; an id that belongs to another
            // process is kept.
            String rawQuery = "DELETE FROM se_record_log WHERE eventId IN (" + recordLogIds + ") AND process = ?";
            db.execSQL(rawQuery, new String[]{SdkGlobal.getInstance().getCurrentProcessName()});
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "removeAllRecordLog", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 插入记录的日志类的数据
     */
    public static void insertRecordLog(SeDbHelper seDbHelper, ContentValues values) {
        // Unlike the two event inserts, this has no null check on values. A null reaches the put
        // inside the try, so the exception is logged and nothing is inserted.
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            // Adds "process" to the caller's ContentValues before the insert.
            values.put("process", SdkGlobal.getInstance().getCurrentProcessName());
            db.insert("se_record_log", null, values);
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "insertRecordLog", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 删除诊断错误日志类数据库
     */
    public static void trimRecordLogs(SeDbHelper seDbHelper, String count) {
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return;
        }
        beginTransaction(db);
        try {
            //  第一步删除状态为2的数据
            db.execSQL("delete from se_record_log where state = ? and process = ?",
                    new Object[]{2, SdkGlobal.getInstance().getCurrentProcessName()});

            //  第二步检查数据是否超过1000条，如果超过则删除最早的count条数据
            cursor = db.rawQuery("select count(*) from se_record_log where process = ?", new String[]{SdkGlobal.getInstance().getCurrentProcessName()}, null);
            // As in the event trims, an empty count cursor skips the trim but still commits the
            // purge.
            if (cursor != null && cursor.moveToFirst()) {
                int num = cursor.getInt(0);
                // The cap here is 1000 rows per process, not 10000.
                if (num <= 1000) {
                    // Keep the state-2 delete above: returning without the mark would roll it back.
                    markTransactionSuccessful(db);
                    return;
                }
                // Rows are matched by ts, not eventId, so any row of this process whose ts equals
                // one of the count oldest ts values is removed too, and more than count rows can
                // go when timestamps repeat.
                String sql = "delete from se_record_log where ts in (select ts from se_record_log where process = ? order by ts asc limit ?) and process = ?";
                // count is bound as the LIMIT. The method returns nothing, so callers cannot tell
                // whether a trim ran.
                db.execSQL(sql, new String[]{SdkGlobal.getInstance().getCurrentProcessName(), count, SdkGlobal.getInstance().getCurrentProcessName()});
            }
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "findAllAndDeleteRecordLog", e);
        } finally {
            endTransaction(db);
            closeCursor(cursor);
        }
    }

    /***************************************************共有数据******************************************************************************/

    /**
     * 拼接eventId
     */
    public static String joinEventIds(List<EventInfo> list) {
        // A null or empty list yields "", with no quotes.
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            EventInfo eventInfo = list.get(i);
            // Entries that are null or have an empty eventId are skipped without adding a
            // separator. For example, ids "a", null and "b" give 'a','b'.
            if (eventInfo != null && !TextUtils.isEmpty(eventInfo.eventId)) {
                // A comma goes only before the second and later ids, so the result never starts or
                // ends with one.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                // Each id is wrapped in single quotes so it can be spliced into an IN clause;
                // quotes inside an id are not escaped.
                builder.append("'");
                builder.append(list.get(i).eventId);
                builder.append("'");
            }
        }
        return builder.toString();
    }

    /**
     * eventInfo 转化为 触点事件 或者错误日志类 插入contentValues
     */
    public static ContentValues createContentValues(EventInfo eventInfo) {
        // The "process" key is never set here; the insert methods add it.
        ContentValues cv = new ContentValues();
        // A null event gives empty ContentValues, which the insert methods then fill with only the
        // process.
        if (eventInfo == null)
            return cv;
        // Column names here must match the ones parseEventInfo reads back.
        try {
            cv.put("eventData", eventInfo.eventData);
            cv.put("eventId", eventInfo.eventId);
            cv.put("ts", eventInfo.ts);
            cv.put("state", eventInfo.state);
            cv.put("tms", eventInfo.tms);
            cv.put("trackEventName", eventInfo.trackEventName);
            cv.put("importanceLevel", eventInfo.importanceLevel);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "createInsertContentValues", e);
        }
        return cv;
    }

    /**
     * 查询过后的数据进行迭代解析
     */
    public static EventInfo parseEventInfo(Cursor cursor, boolean isEncrypt) {
        // Reads only the row the cursor is on and never moves it; parseEventInfoList does the
        // moving.
        try {
            EventInfo eventInfo = new EventInfo();
            // getColumnIndexOrThrow throws when a column is missing. That exception is caught
            // below, so the whole row yields null.
            eventInfo.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
            eventInfo.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
            eventInfo.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            eventInfo.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
            eventInfo.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
            eventInfo.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
            eventInfo.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
            // When isEncrypt is true, the event is passed to EventDecorator.decorate after all
            // fields are set.
            if (isEncrypt) {
                EventDecorator.decorate(eventInfo);
            }
            return eventInfo;
        } catch (Exception e) {
            // Any failure, including a null cursor or a cursor not on a row, is logged here.
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "parseEventInfo", e);
        }
        // Null tells parseEventInfoList to skip this row.
        return null;
    }

    /**
     * The cursor should already be on its first row, as hasRows leaves it, because the loop reads
     * the current row before it first calls moveToNext. Rows that fail to parse are skipped. An
     * exception ends the loop but keeps the rows read so far, and a null cursor gives an empty
     * list. The cursor is not closed here.
     */
    public static List<EventInfo> parseEventInfoList(Cursor cursor, boolean isEncrypt) {
        List<EventInfo> eventInfoList = new ArrayList<>();
        try {
            // do-while, so the current row is read before the first moveToNext, and the loop ends
            // when moveToNext finds no next row.
            do {
                EventInfo eventInfo = parseEventInfo(cursor, isEncrypt);
                if (eventInfo != null) {
                    eventInfoList.add(eventInfo);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "parseEventInfos", e);
        }
        return eventInfoList;
    }

    /**
     * 获取数据库
     */
    public static SQLiteDatabase getDatabase(SeDbHelper seDbHelper) {
        // Returns null for a null helper or a failed open; the failure is logged under the
        // "getTableSize" tag.
        SQLiteDatabase db = null;
        if (seDbHelper == null) return null;
        try {
            // The Android helper normally hands back a writable database here and a read-only one
            // only when it cannot open for writing; isDatabaseUsable then turns the read-only case
            // away.
            db = seDbHelper.getReadableDatabase();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "getTableSize", e);
        }
        return db;
    }

    /**
     * No null check: a null db raises an exception that is caught and logged. Callers call
     * isDatabaseUsable first.
     */
    public static void beginTransaction(SQLiteDatabase db) {
        try {
            db.beginTransaction();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "beginTransaction", e);
        }
    }

    /**
     * Must run before endTransaction for the changes to be kept; an ended transaction without this
     * mark is rolled back.
     */
    public static void markTransactionSuccessful(SQLiteDatabase db) {
        if (db == null)
            return;
        try {
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "setTransactionSuccessful", e);
        }
    }

    /**
     * Every caller runs this in a finally block, so each beginTransaction is paired with exactly
     * one end.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db == null)
            return;
        try {
            db.endTransaction();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "endTransaction", e);
        }
    }

    /**
     * 确认查询之后的cursor是否有效
     */
    public static boolean hasRows(Cursor cursor) {
        // Besides testing, this moves the cursor to its first row, which countRows and
        // parseEventInfoList rely on.
        try {
            // getCount is checked before moveToFirst. A null or empty cursor gives false.
            return cursor != null && cursor.getCount() > 0 && cursor.moveToFirst();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "checkCursorAvailable", e);
        }
        return false;
    }

    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "closeCursor", e);
        }
    }

    /**
     * Every database method uses this gate, so a closed or read-only database makes them all
     * no-ops.
     */
    public static boolean isDatabaseUsable(SQLiteDatabase db) {
        try {
            // A read-only database counts as unusable even for the query methods.
            return db != null && db.isOpen() && !db.isReadOnly();
        } catch (Exception ignored) {
            // ignore
        }
        return false;
    }

    /**
     * The table name is spliced into the SQL, while the process is bound. Returns 0 for an
     * unusable database, an empty cursor or an error.
     */
    public static int countRows(SeDbHelper seDbHelper, String table) {
        Cursor c = null;
        SQLiteDatabase db = getDatabase(seDbHelper);
        if (!isDatabaseUsable(db)) {
            return 0;
        }
        beginTransaction(db);
        try {
            // COUNT(*) always yields one row, so an empty table still gives a row holding 0.
            c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE process = ?", new String[]{SdkGlobal.getInstance().getCurrentProcessName()});
            // hasRows has already placed the cursor on its first row, so getInt(0) below reads the
            // count directly.
            if (!hasRows(c)) return 0;
            if (c != null) {
                // Returns from inside the try; the finally block still ends the transaction and
                // closes the cursor.
                return c.getInt(0);
            }
            markTransactionSuccessful(db);
        } catch (Exception e) {
            SdkGlobal.getInstance().getDataReporter().logError("SQLiteUtils", "countAll", e);
        } finally {
            endTransaction(db);
            closeCursor(c);
        }
        return 0;
    }
}
