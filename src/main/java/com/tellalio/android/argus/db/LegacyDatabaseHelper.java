package com.tellalio.android.argus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the helpers that open a database left by an app's legacy version, so that their
 * upgrade can move its data into the current store.
 */
public abstract class LegacyDatabaseHelper extends SQLiteOpenHelper {

    protected final Context applicationContext;

    public LegacyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        applicationContext = context.getApplicationContext();
    }

    protected static void execAll(String[] statements, SQLiteDatabase db) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    public abstract String getLegacyDatabaseName();
}
