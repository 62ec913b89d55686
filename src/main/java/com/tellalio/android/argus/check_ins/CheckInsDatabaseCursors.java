package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;

/**
 * Static helpers that call the matching CheckInsDatabase method on database and return its cursor as
 * an ObjectCursor.
 */
public abstract class CheckInsDatabaseCursors implements ObjectDatabase<ICheckIn> {
    public static ObjectCursor queryAll(CheckInsDatabase database) {
        return database.queryAll();
    }

    public static ObjectCursor queryByProperty(CheckInsDatabase database, String propertyName, Object propertyValue) {
        return database.queryByProperty(propertyName, propertyValue);
    }
}
