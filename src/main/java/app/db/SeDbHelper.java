/*
 * Opens the SQLite database named se_track_event at schema version 4 and lays out its tables.
 * onCreate builds the event, record-log and debug-event tables, which share one column layout, and
 * adds the remote-config and shunt tables only when the SDK helper reports enabled. onUpgrade
 * drops and recreates the same tables, so rows stored before a version bump are discarded rather
 * than migrated.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.tracking.SdkGlobal;

import app.util.ProviderChecks;

import app.solar.SettingsStore;

public final class SeDbHelper extends SQLiteOpenHelper {

    public SeDbHelper(Context context) {
        // Raising the version number makes the framework call onUpgrade on existing databases,
        // which wipes the event tables.
        super(context, "se_track_event", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If the database fails this check, no table is created, and later queries against these
        // tables will fail.
        if (ProviderChecks.isDatabaseUnusable(db)) {
            SdkGlobal.getInstance().getDataReporter().log("SolarEngineSDK.SeDbHelper", "event table create failed");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS se_track_event(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
            db.execSQL("CREATE TABLE IF NOT EXISTS se_record_log(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
            // Whether these two tables exist depends on the helper's state at creation time; if it
            // is disabled then, they are absent until an upgrade runs while it is enabled.
            if (SdkGlobal.getInstance().getHelper().isEnabled()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS se_remote_config(_id integer primary key autoincrement , name text ,type integer ,data_status integer ,source integer ,value text ,tms integer,status integer,subject_name text,subject_value text,group_id text,process text,entity_id text )");
                db.execSQL("CREATE TABLE IF NOT EXISTS se_shunt(subjectId text primary key , groupId text ,appkey text ,process text,entityId text )");
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS se_debug_track_event(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!ProviderChecks.isDatabaseUnusable(db)) {
            // Each table is dropped before it is recreated, because CREATE TABLE IF NOT EXISTS
            // alone would keep the old schema.
            db.execSQL("drop table if exists se_track_event");
            db.execSQL("CREATE TABLE IF NOT EXISTS se_track_event(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
            db.execSQL("drop table if exists se_record_log");
            db.execSQL("CREATE TABLE IF NOT EXISTS se_record_log(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
            db.execSQL("drop table if exists se_debug_track_event");
            db.execSQL("CREATE TABLE IF NOT EXISTS se_debug_track_event(eventId text primary key , eventData text ,ts integer ,state integer ,tms integer,importanceLevel integer,process text,trackEventName text )");
            // When the helper is disabled during an upgrade, any existing remote-config and shunt
            // tables are left untouched.
            if (SdkGlobal.getInstance().getHelper().isEnabled()) {
                db.execSQL("drop table if exists se_remote_config");
                db.execSQL("CREATE TABLE IF NOT EXISTS se_remote_config(_id integer primary key autoincrement , name text ,type integer ,data_status integer ,source integer ,value text ,tms integer,status integer,subject_name text,subject_value text,group_id text,process text,entity_id text )");
                db.execSQL("drop table if exists se_shunt");
                db.execSQL("CREATE TABLE IF NOT EXISTS se_shunt(subjectId text primary key , groupId text ,appkey text ,process text,entityId text )");
                // The stored combination_id is reset to an empty string at the same point the
                // remote-config and shunt rows are discarded.
                SettingsStore.putStringValue("combination_id", "");
            }
        }
    }
}
