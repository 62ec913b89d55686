package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;

/**
 * Static helpers that call the matching CheckInsDatabase method on $this and return its cursor as
 * an ObjectCursor.
 */
public abstract class CheckInsDatabase$ implements ObjectDatabase<ICheckIn> {
    public static ObjectCursor queryAll(CheckInsDatabase $this) {
        return $this.queryAll();
    }

    public static ObjectCursor queryByProperty(CheckInsDatabase $this, String propertyName, Object propertyValue) {
        return $this.queryByProperty(propertyName, propertyValue);
    }
}
