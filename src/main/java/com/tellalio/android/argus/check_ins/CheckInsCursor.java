package com.tellalio.android.argus.check_ins;

import android.database.Cursor;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;

/**
 * A cursor over stored check-ins; the store says how a row becomes a check-in.
 */
public abstract class CheckInsCursor extends ObjectCursor<ICheckIn> {

    public CheckInsCursor(Cursor cursor) {
        super(cursor);
    }
}
