/*
 * Holds one played workout and moves it in and out of the workout_logs table. save inserts a row
 * with synced left at 0, and logExistsWithExercises looks for an earlier row that has progress.
 * takeQueue reads every unsynced row back, then flags them all as synced. Rows are not deleted
 * here, so sent logs stay in the table with synced set to 1.
 */
package com.tellalio.android.argus.workoutplan.data.fitness;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.workoutplan.data.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * A played workout: its log key ("workout uuid_schedule id"), name, exercises reached, seconds,
 * calories and time. Logs not yet sent as check-ins form the workout queue.
 */
public class DataFitnessWorkoutLog {

    public String uuid;
    public String workoutName;
    public int exercises;
    public int duration;
    public double calories;
    public long timestamp;

    /**
     * True when at least one row has this key and more than zero exercises, so a row saved with
     * zero exercises does not count.
     */
    public boolean logExistsWithExercises(String logUuid, Database database) {
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT 1 FROM workout_logs WHERE uuid = ? AND exercises > 0", new String[]{logUuid})) {
            return cursor.moveToFirst();
        }
    }

    public void save(Database database) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("name", workoutName);
        values.put("exercises", exercises);
        values.put("duration", duration);
        values.put("calories", calories);
        values.put("timestamp", timestamp);
        // insert adds a new row on each call, so saving the same key twice leaves two rows.
        database.getWritableDatabase().insert("workout_logs", null, values);
    }

    /**
     * Takes the logs not yet sent out of the queue.
     */
    public static List<DataFitnessWorkoutLog> takeQueue(Database database) {
        List<DataFitnessWorkoutLog> logs = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT uuid, name, exercises, duration, calories, timestamp FROM workout_logs WHERE synced = ?", new String[]{"0"})) {
            while (cursor.moveToNext()) {
                DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
                log.uuid = cursor.getString(0);
                log.workoutName = cursor.getString(1);
                log.exercises = cursor.getInt(2);
                log.duration = cursor.getInt(3);
                log.calories = cursor.getDouble(4);
                log.timestamp = cursor.getLong(5);
                logs.add(log);
            }
        }
        // The update runs after the read and flags every row still at 0. From here on, only the
        // returned list carries these logs, and nothing puts them back in the queue.
        ContentValues synced = new ContentValues();
        synced.put("synced", 1);
        database.getWritableDatabase().update("workout_logs", synced, "synced = ?", new String[]{"0"});
        return logs;
    }
}
