package com.tellalio.android.argus.db;

/**
 * How the values of a statistic are summed up.
 */
public enum StatisticMethod {
    AVERAGE
}
