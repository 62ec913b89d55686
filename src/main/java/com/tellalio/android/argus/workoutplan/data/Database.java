/*
 * Opens the app's workout_plans.db at schema version 1 through the application context, and
 * creates the single workout_logs table on first open. The synced column starts at 0 for each new
 * row, and that value is what marks a log as queued.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The device's store of workout logs.
 */
public class Database extends SQLiteOpenHelper {

    public Database() {
        super(ApplicationContextProvider.getApplicationContext(), "workout_plans.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE workout_logs (uuid TEXT, name TEXT, exercises INTEGER, duration INTEGER,"
                + " calories REAL, timestamp INTEGER, synced INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
