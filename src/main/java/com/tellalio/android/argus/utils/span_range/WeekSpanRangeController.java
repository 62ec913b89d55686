/*
 * Supplies WEEK_OF_YEAR: the span starts at midnight on the locale's first weekday and lasts one
 * week.
 */
package com.tellalio.android.argus.utils.span_range;

import java.util.Calendar;

/**
 * The current week.
 */
public class WeekSpanRangeController extends TimeSpanRangeController {

    @Override
    protected int getField() {
        return Calendar.WEEK_OF_YEAR;
    }
}
