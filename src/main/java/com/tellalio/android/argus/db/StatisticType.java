package com.tellalio.android.argus.db;

/**
 * How a property's values are read for a statistic: as they are, or as a time of day, taken as
 * the offset from the nearest midnight (23:00 is one hour before, 01:00 one hour after).
 */
public enum StatisticType {
    VALUE,
    TIME_OF_DAY_MIDNIGHT_ROUNDED
}
