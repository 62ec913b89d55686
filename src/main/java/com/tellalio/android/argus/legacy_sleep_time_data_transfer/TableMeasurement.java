/*
 * Describes the legacy SQLite measurements table and reads it back. getMeasurementsCursor returns
 * every row, newest creation time first, and populateMeasurement copies the cursor's current row
 * into a Measurement by column position. The same column constants build TABLE_CREATE and the
 * ALTER arrays, so the schema and the positional reads must change together. Callers move the
 * cursor onto a row before each populateMeasurement call, and deleteAll clears the table.
 */
package com.tellalio.android.argus.legacy_sleep_time_data_transfer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class TableMeasurement {
    //TODO !! Do not change names of arrays / tables !!

    public static final String TABLE_NAME = "TellalioSleepTimeMeasurements";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_PRIVACY = "privacy";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TIMEZONE = "timezone";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_START = "start";
    public static final String COLUMN_RAW_PATH = "raw_path";
    public static final String COLUMN_REPORT = "sleep_report";
    public static final String COLUMN_QUALITY = "quality";
    public static final String COLUMN_RISE_TIME = "rise_time";
    public static final String COLUMN_SLEEP_TIME = "sleep_time";
    public static final String COLUMN_ALARM_SET = "alarm_set";
    public static final String COLUMN_ALARM_RING = "alarm_ring";
    public static final String COLUMN_SNOOZE_CNT = "snooze_count";
    public static final String COLUMN_STATUS = "status";

    /**
     * timestamp, privacy, user_id, raw_path and status are stored here, but populateMeasurement
     * reads none of them.
     */
    public static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TIMESTAMP + " integer, "
            + COLUMN_TIMEZONE + " integer, "
            + COLUMN_CREATED + " integer, "
            + COLUMN_PRIVACY + " integer, "
            + COLUMN_USER_ID + " integer, "
            + COLUMN_NOTE + " text, "
            + COLUMN_START + " integer, "
            + COLUMN_QUALITY + " integer, "
            + COLUMN_REPORT + " text, "
            + COLUMN_RAW_PATH + " text, "
            + COLUMN_SLEEP_TIME + " integer, "
            + COLUMN_RISE_TIME + " integer, "
            + COLUMN_ALARM_SET + " integer, "
            + COLUMN_ALARM_RING + " integer, "
            + COLUMN_SNOOZE_CNT + " integer, "
            + COLUMN_STATUS + " integer);";

    /**
     * SQLite adds each column at the end of the table, in the same order TABLE_CREATE lists
     * rise_time through snooze_count. If the older table's first twelve columns match
     * TABLE_CREATE, an upgraded table keeps these at indexes 12 to 15, and status from
     * TABLE_ALTER_3 at 16.
     */
    public static final String[] TABLE_ALTER_2 = {
            "alter table " + TABLE_NAME + " add column " + COLUMN_RISE_TIME + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_ALARM_SET + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_ALARM_RING + " integer; ",
            "alter table " + TABLE_NAME + " add column " + COLUMN_SNOOZE_CNT + " integer; ",
    };

    public static final String[] TABLE_ALTER_3 = {
            "alter table " + TABLE_NAME + " add column " + COLUMN_STATUS + " integer;"
    };

    public static Cursor getMeasurementsCursor(SQLiteDatabase db) {
        return getCursor(db);
    }

    private static Cursor getCursor(SQLiteDatabase db) {
        Cursor c = null;
        try {
            // A null column list selects every column in table order, which the index-based reads
            // in populateMeasurement rely on.
            c = db.query(
                    TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    COLUMN_CREATED + " DESC"
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when the query threw, so callers must check the cursor before moving it.
        return c;
    }

    // Column indexes follow the order of TABLE_CREATE
    public static void populateMeasurement(Cursor c, Measurement m) {
        // With a null cursor or measurement nothing is set and the measurement keeps its defaults;
        // otherwise the cursor must already sit on a row.
        if (c != null && m != null) {
            m.setId(c.getInt(0));
            m.setTimezone(c.getLong(2));
            m.setDateCreated(c.getLong(3));
            // Index 8 is quality and 7 is start; 9 is sleep_report and 11 is sleep_time, skipping
            // raw_path at 10, counted from _id at 0 in TABLE_CREATE.
            m.setQuality(c.getInt(8));
            m.setStart(c.getLong(7));
            m.setSleepTime(c.getLong(11));
            m.setNote(c.getString(6));
            m.setReport(c.getString(9));
            m.setRiseTime(c.getLong(12));
            m.setAlarmSet(c.getLong(13));
            m.setAlarmRing(c.getLong(14));
            m.setSnoozeCount(c.getInt(15));
        }
    }

    public static void deleteAll(SQLiteDatabase db) {
        // A null where clause removes every row, but the table and its schema remain.
        db.delete(TABLE_NAME, null, null);
    }

    private static void closeDb(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.close();
                db.releaseReference();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
