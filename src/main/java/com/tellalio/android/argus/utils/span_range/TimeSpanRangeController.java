package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * Picks the time span that the insights cover: the current week, month or year, in the device's
 * time zone.
 */
public abstract class TimeSpanRangeController {

    /**
     * The calendar field the span is a unit of.
     */
    protected abstract int getField();

    public TimeSpanRange getTimeSpanRange() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (getField() == Calendar.WEEK_OF_YEAR) {
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        } else {
            start.set(Calendar.DAY_OF_MONTH, 1);
            if (getField() == Calendar.YEAR) {
                start.set(Calendar.MONTH, Calendar.JANUARY);
            }
        }
        Calendar end = (Calendar) start.clone();
        end.add(getField(), 1);
        return new TimeSpanRange(start.getTimeInMillis(), end.getTimeInMillis());
    }
}
