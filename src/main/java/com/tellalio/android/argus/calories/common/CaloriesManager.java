package com.tellalio.android.argus.calories.common;

import com.tellalio.android.argus.api.model.CheckIn;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calorie bookkeeping: the food check-ins of a day.
 */
public class CaloriesManager {

    /**
     * A new food check-in ("consumedcalories") stamped at the date.
     */
    public static CheckIn createCheckinForFood(Date date) {
        CheckIn checkIn = CheckIn.create("consumedcalories", null);
        checkIn.setProperty("timestamp", date.getTime());
        return checkIn;
    }

    /**
     * The start of the day of the timestamp: local midnight, or midnight at the given offset
     * from UTC (ms) when there is one.
     */
    public static Long countTimeStampInDays(long timestamp, Long zoneOffsetMilliseconds) {
        Calendar calendar = Calendar.getInstance(zoneOffsetMilliseconds == null ? TimeZone.getDefault()
                : new java.util.SimpleTimeZone(zoneOffsetMilliseconds.intValue(), "offset"));
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
