package com.tellalio.android.argus.check_ins.timeline;

import android.database.Cursor;

import com.tellalio.android.argus.check_ins.CheckInsCursor;

/**
 * The user's timeline: every check-in, the newest first.
 */
public abstract class TimelineCursor extends CheckInsCursor {

    public TimelineCursor(Cursor cursor) {
        super(cursor);
    }
}
