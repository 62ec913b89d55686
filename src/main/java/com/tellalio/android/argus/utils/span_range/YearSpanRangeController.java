/*
 * Supplies Calendar.YEAR: the span runs from midnight on January 1 to the next January 1.
 */
package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The current year.
 */
public class YearSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getField() {
        return Calendar.YEAR;
    }
}
