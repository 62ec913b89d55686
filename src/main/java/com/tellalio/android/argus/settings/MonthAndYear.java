package com.tellalio.android.argus.settings;

import android.content.Intent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month (0-based, as {@link Calendar} counts) of a year, in local time.
 */
public class MonthAndYear implements Serializable, Comparable<MonthAndYear> {

    static final String EXTRA_MONTH_AND_YEAR = "month_and_year";

    private final int mMonth;
    private final int mYear;

    public MonthAndYear(int month, int year) {
        mMonth = month;
        mYear = year;
    }

    /**
     * The month the timestamp (ms) falls in.
     */
    public MonthAndYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        mMonth = calendar.get(Calendar.MONTH);
        mYear = calendar.get(Calendar.YEAR);
    }

    public static MonthAndYear now() {
        return new MonthAndYear(System.currentTimeMillis());
    }

    /**
     * The month a picker returned, or null when it returned none.
     */
    public static MonthAndYear fromIntent(Intent data) {
        return data == null ? null : (MonthAndYear) data.getSerializableExtra(EXTRA_MONTH_AND_YEAR);
    }

    public int getMonth() {
        return mMonth;
    }

    public int getYear() {
        return mYear;
    }

    /**
     * The first moment of the month, in ms.
     */
    public long getStartTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The month's name and year, as in "March 2026".
     */
    public String toFormattedString() {
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(getStartTimestamp());
    }

    @Override
    public int compareTo(MonthAndYear other) {
        return Integer.compare(mYear * 12 + mMonth, other.mYear * 12 + other.mMonth);
    }
}
