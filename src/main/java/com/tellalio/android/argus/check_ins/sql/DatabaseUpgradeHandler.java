package com.tellalio.android.argus.check_ins.sql;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the check-ins table's schema from a version to the next.
 */
interface DatabaseUpgradeHandler {
    void upgradeDatabase(SQLiteDatabase db);
}
