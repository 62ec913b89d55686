/*
 * Writes a legacy SQLite file in the app's databases directory using either the version 1 column
 * list or TableMeasurement.TABLE_CREATE for later versions, fills TellalioSleepTimeMeasurements,
 * and reruns SleepTimeApplication.onCreate to trigger the transfer. The first test expects each
 * transfer to empty the legacy table and to add the nights as sleepreport check-ins, with a second
 * transfer adding to the check-ins from the first. It also checks the derived timestamps, duration
 * in seconds, timezone in hours, the report's efficiency and the remote id suffix. The second test
 * turns the files directory into a plain file so no export can be written, and expects the legacy
 * row to be kept.
 */
package com.tellalio.android.argus.legacy_sleep_time_data_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.SleepTimeApplication;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LegacySleepTimeDatabaseHelperTest {

    /**
     * The version 1 table has no rise_time column, which is why addNight fills rise_time only when
     * the version is not 1.
     */
    private static final String VERSION_1_COLUMNS = "_id integer primary key autoincrement, timestamp integer, "
            + "timezone integer, created integer, privacy integer, user_id integer, note text, start integer, "
            + "quality integer, sleep_report text, raw_path text, sleep_time integer";

    /**
     * Any earlier file is deleted first, so each call starts an empty database; mkdirs creates the
     * databases directory if it does not exist yet, and setVersion stores the version that
     * addNight reads back.
     */
    private static SQLiteDatabase legacyDatabase(int version) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(LegacySleepTimeDatabaseHelper.LEGACY_DB_NAME);
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(version == 1 ? "create table TellalioSleepTimeMeasurements(" + VERSION_1_COLUMNS + ")" : TableMeasurement.TABLE_CREATE);
        db.setVersion(version);
        return db;
    }

    /**
     * Each row gets a fixed timezone of 3600000 ms and a quality of 70, with created set to end
     * and sleep_time set to end minus start; for an 8-hour night that is 28,800,000. rise_time is
     * joined into the SQL text, while the other values are bound.
     */
    private static void addNight(SQLiteDatabase db, int id, long start, long end, String note, String report) {
        db.execSQL(db.getVersion() == 1
                ? "insert into TellalioSleepTimeMeasurements(_id, timezone, created, note, start, quality, sleep_report, sleep_time) values (?, 3600000, ?, ?, ?, 70, ?, ?)"
                : "insert into TellalioSleepTimeMeasurements(_id, timezone, created, note, start, quality, sleep_report, sleep_time, rise_time) values (?, 3600000, ?, ?, ?, 70, ?, ?, " + end + ")",
                new Object[]{id, end, note, start, report, end - start});
    }

    /**
     * onCreate is called directly to rerun app startup on the existing application, and the settle
     * lets any work it queues finish before the rows are counted.
     */
    private static void boot() {
        ((SleepTimeApplication) RuntimeEnvironment.getApplication()).onCreate();
        AppHost.settle();
    }

    /**
     * The database is opened read-only; try-with-resources closes the cursor, and the finally
     * block closes the database even if the count fails.
     */
    private static long legacyRows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(LegacySleepTimeDatabaseHelper.LEGACY_DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select count(*) from TellalioSleepTimeMeasurements", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void turnsLegacyNightsOfVersions3And1IntoSleepCheckIns() {
        long start = 1700000000000L;
        long hour = 3600000L;
        // The 16 points are half an hour apart and cover 0 to 7.5 hours: 4 points at 1.0 (i = 0,
        // 4, 8, 12), 4 at 0.5 (i = 2, 6, 10, 14) and 8 at 0.1 (the odd i).
        StringBuilder report = new StringBuilder("[");
        for (int i = 0; i < 16; i++) {
            report.append(i == 0 ? "" : ",").append("{\"timestamp\":").append(start + i * hour / 2)
                    .append(",\"value\":").append(i % 4 == 0 ? 1.0 : i % 2 == 0 ? 0.5 : 0.1).append('}');
        }
        SQLiteDatabase db = legacyDatabase(3);
        addNight(db, 1, start, start + 8 * hour, "first", report.append(']').toString());
        // The second night lasts 7 hours and has an empty report.
        addNight(db, 2, start + 24 * hour, start + 31 * hour, "second", "[]");
        db.close();
        boot();
        assertEquals(0, legacyRows());

        // legacyDatabase deletes the transferred file and creates a new one at version 1 for a
        // second run of startup.
        db = legacyDatabase(1);
        addNight(db, 3, start + 48 * hour, start + 54 * hour, "third", "[]");
        db.close();
        boot();
        assertEquals(0, legacyRows());

        // Check-ins are keyed by their note, which is why every night is given a different note.
        Map<String, ICheckIn> nights = new HashMap<>();
        CheckInsCursor cursor = new CheckInsDatabase().queryByType("sleepreport", null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            nights.put((String) cursor.getObjectAtPosition(i).getPrimaryValues().get("note"), cursor.getObjectAtPosition(i));
        }
        cursor.close();
        // All three nights are present, so the second transfer adds to the check-ins of the first
        // and does not replace them.
        assertEquals(3, nights.size());
        assertEquals(start + 8 * hour, nights.get("first").getTimeStamp());
        assertEquals(start, nights.get("first").getPrimaryValues().get("start"));
        // The 28,800,000 ms of sleep_time is stored as 28,800.0 seconds.
        assertEquals(8 * 3600.0, nights.get("first").getPrimaryValues().get("duration"));
        // A timezone of 3,600,000 ms is stored as 1.0 hour.
        assertEquals(1.0, nights.get("first").getPrimaryValues().get("timezone"));
        assertNotNull(nights.get("first").getSecondaryValues().get("charts"));
        Map<?, ?> sleepReport = (Map<?, ?>) nights.get("first").getSecondaryValues().get("sleepreport");
        assertEquals(75, ((Number) sleepReport.get("efficiency")).intValue());
        // The timestamp is the night's end: start plus 24 hours plus the 7 hours slept.
        assertEquals(start + 24 * hour + 7 * hour, nights.get("second").getTimeStamp());
        // The version 1 row has no rise_time, yet its timestamp is still expected to be the end of
        // the night, start plus 54 hours.
        assertEquals(start + 54 * hour, nights.get("third").getTimeStamp());
        // The remote id ends with the legacy _id 3 after "_legacy_id_".
        assertTrue(nights.get("third").getRemoteId().endsWith("_legacy_id_3"));
    }

    @Test
    public void keepsTheLegacyNightsWhenTheirExportCannotBeWritten() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        SQLiteDatabase db = legacyDatabase(3);
        addNight(db, 1, 1700000000000L, 1700028800000L, "first", "[]");
        db.close();
        // The files directory is replaced by a plain file of the same name, so nothing can be
        // created inside it; the assertion makes sure the swap actually happened.
        assertTrue(files.delete() && files.createNewFile());
        try {
            boot();
        } finally {
            files.delete();
            files.mkdirs();
        }
        // The legacy row survives, so a failed export leaves the legacy data in place.
        assertEquals(1, legacyRows());
    }
}
