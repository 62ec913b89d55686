/*
 * Stand-in for Google Play services' DataPoint (no registry serves it, and it needs its device
 * app): values over a time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final Map<Field, Value> mValues = new HashMap<>();
    private long mStartNanos;
    private long mEndNanos;

    DataPoint() {
    }

    /**
     * Any field gets a value here, made at zero on first ask. Play services instead checks the
     * field against the point's data type and rejects one that isn't in it.
     */
    public Value getValue(Field field) {
        Value value = mValues.get(field);
        if (value == null) {
            value = new Value();
            mValues.put(field, value);
        }
        return value;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        mEndNanos = unit.toNanos(timestamp);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        mStartNanos = unit.toNanos(start);
        mEndNanos = unit.toNanos(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }
}
