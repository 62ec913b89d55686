package com.tellalio.android.argus.utils.datetime;

import java.util.Calendar;

/**
 * The meal that the time of day suggests.
 */
public final class MealTimeHelper {

    private MealTimeHelper() {
    }

    /**
     * Breakfast before 11, lunch before 16, dinner before 22, otherwise a snack.
     */
    public static String getMealLabelByTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 5 && hour < 11 ? "breakfast" : hour >= 11 && hour < 16 ? "lunch"
                : hour >= 16 && hour < 22 ? "dinner" : "snack";
    }
}
