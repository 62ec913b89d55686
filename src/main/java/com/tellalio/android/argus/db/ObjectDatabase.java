package com.tellalio.android.argus.db;

import com.tellalio.android.argus.check_ins.sync.SyncAction;

import java.util.List;

/**
 * A store of objects, read through cursors.
 */
public interface ObjectDatabase<T> {

    /**
     * Hears what changed in a store: which objects, and how.
     */
    interface OnObjectDatabaseChangeListener<T> {
        void onObjectDatabaseChanged(SyncAction action, List<T> objects);
    }

    ObjectCursor<T> queryAll();

    ObjectCursor<T> queryByProperty(String propertyName, Object propertyValue);
}
