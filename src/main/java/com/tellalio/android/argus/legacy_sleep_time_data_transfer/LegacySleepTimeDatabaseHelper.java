/*
 * Opens the old sleep-time SQLite database and, on an upgrade to version 4, exports its
 * measurement rows to the check-in sync service and empties the table. onUpgrade adds the version
 * 2 and 3 columns as needed, then execVersion4 turns each row into a JSON node and gathers nodes
 * in chunks of 64. syncNodes writes each chunk to a new Smile file in the app's files directory
 * and starts CheckInsSyncService with that file's URI. The delete shares one transaction with the
 * export.
 */
package com.tellalio.android.argus.legacy_sleep_time_data_transfer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LegacySleepTimeDatabaseHelper extends LegacyDatabaseHelper {

    /**
     * onUpgrade runs the export only when newVersion equals exactly 4, so a later version number
     * would skip it.
     */
    private static final int DB_VERSION = 4;

    public static final String LEGACY_DB_NAME = "TellalioSleepTimeDatabase";

    /**
     * Each full chunk becomes its own file and service start: 150 rows give files of 64, 64 and 22
     * nodes, while 128 rows give two files and an empty final call.
     */
    private static final int SYNC_CHUNK_SIZE = 64;

    public LegacySleepTimeDatabaseHelper(Context context)
    {
        super(context, LEGACY_DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A new database gets the full version-4 schema here and SQLiteOpenHelper does not call
        // onUpgrade for it, so the export runs only for databases created below version 4.
        db.execSQL("create table TellalioSleepTimeMeasurements(_id integer primary key autoincrement, timestamp integer, timezone integer, created integer, privacy integer, user_id integer, note text, start integer, quality integer, sleep_report text, raw_path text, sleep_time integer, rise_time integer, alarm_set integer, alarm_ring integer, snooze_count integer, status integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Failures are logged and not rethrown, so opening the database does not fail because of
        // the upgrade.
        try {
            // Each step from oldVersion on runs in order, so an older table gets the columns of
            // versions 2 and 3 before its rows are exported.
            if (oldVersion < 2) {
                execAll(TableMeasurement.TABLE_ALTER_2, db);
            }

            if (oldVersion < 3) {
                execAll(TableMeasurement.TABLE_ALTER_3, db);
            }

            if (newVersion == 4) {
                execVersion4(db);
            }
        } catch (Throwable t) {
            Log.e("LegacyDbUpgrade", "Legacy db upgrade failed!", t);
        }
    }

    /**
     * An empty list writes nothing, which happens when the row count is a multiple of
     * SYNC_CHUNK_SIZE; each call gets a new nanoTime-named file, and the service starts only after
     * the finally block has closed the stream.
     */
    private void syncNodes(ObjectMapper sharedWriteInstance, List<ObjectNode> arrayNode) throws IOException {
        Intent intent = null;
        if (!arrayNode.isEmpty()) {
            File filesDirectory = applicationContext.getFilesDir();
            File cachedCheckInsFile = new File(filesDirectory, String.format("%d.smile", System.nanoTime()));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cachedCheckInsFile, false);
                sharedWriteInstance.writeValue(fos, arrayNode);
                //Enqueue a call for sync service to batch insert all gathered check-ins from cache file
                Uri fileUri = Uri.fromFile(cachedCheckInsFile);
                intent = new Intent(applicationContext, CheckInsSyncService.class);
                intent.putExtra("ACTION TYPE", "INSERT");
                intent.putExtra("CHECK INS FILE URI KEY", fileUri);
            } finally {
                FileUtils.quietCloseStream(fos);
            }
        }
        // intent is set only after writeValue returns; if writing throws, the stream is closed, no
        // service starts and the exception reaches execVersion4.
        if (intent != null) {
            applicationContext.startService(intent);
        }
    }

    private void execVersion4(SQLiteDatabase db)
    {
        Cursor cursor = null;
        try {

            db.beginTransaction();

            final Measurement tmpMeasurement = new Measurement();

            cursor = TableMeasurement.getMeasurementsCursor(db);

            // With a null or empty cursor the export is skipped, yet the delete below still runs
            // and the transaction commits.
            if (cursor != null && cursor.getCount() > 0) {
                ObjectMapper sharedWriteInstance;
                try {
                    sharedWriteInstance = ObjectMapperProvider.getSharedSmileInstance();
                    int counter = 0;
                    List<ObjectNode> nodesList = new ArrayList<>(SYNC_CHUNK_SIZE);

                    while (cursor.moveToNext()) {
                        // A failure for one row, or in writing a full chunk, is logged and the
                        // loop goes on with the next row.
                        try {
                            TableMeasurement.populateMeasurement(cursor, tmpMeasurement);
                            ObjectNode measurementNode = tmpMeasurement.toObjectNode(sharedWriteInstance);
                            nodesList.add(measurementNode);

                            counter++;
                            if (counter >= SYNC_CHUNK_SIZE) {
                                counter = 0;
                                //sync nodes, clean the array and gc
                                syncNodes(sharedWriteInstance, nodesList);
                                nodesList.clear();
                                System.gc();
                            }
                        } catch (Throwable t) {
                            Log.e("LegacyDbUpgrade", "Error while creating json node!", t);
                        }
                    }
                    //sync nodes
                    syncNodes(sharedWriteInstance, nodesList);
                } catch (Throwable t) {
                    // A write failure is logged, and the transaction ends unsuccessful, so the table is kept.
                    Log.e("LegacyDbUpgrade", "Could not write check-ins into temporary file!", t);
                    return;
                }
            }

            //Delete all check-ins from measurements table
            TableMeasurement.deleteAll(db);

            // Reached only if the mapper and the final chunk write succeeded; the early return
            // skips this mark, so endTransaction rolls the delete back and the rows stay.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            //Start GC to free up as much memory as possible
            System.gc();
        }
    }

    @Override
    public String getLegacyDatabaseName() {
        return LEGACY_DB_NAME;
    }
}
