/*
 * Supplies Calendar.MONTH: the span runs from this month's first midnight to next month's.
 */
package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The current month.
 */
public class MonthSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getField() {
        return Calendar.MONTH;
    }
}
