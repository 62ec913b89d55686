package com.tellalio.android.argus.utils.datetime;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import org.joda.time.DateTimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Date and time helpers for check-ins.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The time zone the check-in was recorded in (its offset in hours), or the device's when it
     * has none.
     */
    public static TimeZone establishTimeZone(ICheckIn checkIn) {
        Object hours = checkIn.getPrimaryValues().get("timezone");
        return hours == null ? TimeZone.getDefault()
                : new SimpleTimeZone((int) Math.round(((Number) hours).doubleValue() * 3600000), "check-in");
    }

    /**
     * The day of the timestamp, counted from 1970-01-01, in the zone (the device's for null).
     */
    public static long countTimestampInDaysFromTimestampInMilliseconds(long timestamp, DateTimeZone zone) {
        DateTimeZone dayZone = zone == null ? DateTimeZone.getDefault() : zone;
        return Math.floorDiv(timestamp + dayZone.getOffset(timestamp), 86400000L);
    }

    /**
     * The month in local time: from its first moment to the next month's.
     */
    public static TimeSpanRange forMonth(MonthAndYear monthAndYear) {
        int next = monthAndYear.getMonth() + 1;
        return new TimeSpanRange(monthAndYear.getStartTimestamp(),
                new MonthAndYear(next % 12, monthAndYear.getYear() + next / 12).getStartTimestamp());
    }

    /**
     * Local midnight of the date's day.
     */
    public static Date resetFromDate(Date date) {
        return new Date(CaloriesManager.countTimeStampInDays(date.getTime(), null));
    }

    public static String getFormattedDateString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
