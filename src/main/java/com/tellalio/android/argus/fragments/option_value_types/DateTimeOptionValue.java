package com.tellalio.android.argus.fragments.option_value_types;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date and time option: the range it may take, the date a picker starts from when there is no
 * value, its time zone and mode (bit 2 the date, bit 1 the time).
 */
public class DateTimeOptionValue extends OptionValue<Date> {

    private final Date mPreferred;
    private final Date mMin;
    private final Date mMax;
    private final TimeZone mTimeZone;
    private final int mMode;

    public DateTimeOptionValue(int id, boolean enabled, CharSequence title, Date value, Date preferred, Date min,
                               Date max, TimeZone timeZone, int mode) {
        super(id, enabled, title, value);
        mPreferred = preferred;
        mMin = min;
        mMax = max;
        mTimeZone = timeZone;
        mMode = mode;
    }

    public Date getPreferred() {
        return mPreferred;
    }

    public Date getMin() {
        return mMin;
    }

    public Date getMax() {
        return mMax;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public int getMode() {
        return mMode;
    }
}
