package com.tellalio.android.argus.check_ins.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Brings the check-ins table to the current schema: adds each column it lacks and the indexes.
 * The later steps do the same, so a table of any version ends up with every column.
 */
class Version1To2DatabaseUpgradeHandler implements DatabaseUpgradeHandler {

    @Override
    public void upgradeDatabase(SQLiteDatabase db) {
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + CheckInsDatabaseHelper.TABLE_CHECK_INS + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        for (Map.Entry<String, Class<?>> column : CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.entrySet()) {
            if (!columns.contains(column.getKey())) {
                String flags = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP.get(column.getKey());
                db.execSQL("ALTER TABLE " + CheckInsDatabaseHelper.TABLE_CHECK_INS + " ADD COLUMN " + column.getKey() + ' '
                        + CheckInsDatabaseHelper.SQL_TYPE_TO_STRING.get(CheckInsDatabaseHelper.CLASS_TO_SQL_TYPE.get(column.getValue()))
                        + (flags == null ? "" : ' ' + flags));
            }
        }
        for (String index : CheckInsDatabaseHelper.CREATE_TABLE_CHECK_INS_INDEXES) {
            db.execSQL(index);
        }
    }
}
