package com.tellalio.android.argus.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor whose rows are read as objects.
 */
public abstract class ObjectCursor<T> extends CursorWrapper {

    public ObjectCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The object of the row at the position, or null past the last row.
     */
    public T getObjectAtPosition(int position) {
        return moveToPosition(position) ? getObject() : null;
    }

    /**
     * The object of the current row.
     */
    protected abstract T getObject();
}
