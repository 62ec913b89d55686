package com.tellalio.android.argus.utils.span_range;

/**
 * A span of time: from a timestamp (ms, included) to another (excluded).
 */
public class TimeSpanRange {

    private final long mFromTimestamp;
    private final long mToTimestamp;

    public TimeSpanRange(long fromTimestamp, long toTimestamp) {
        mFromTimestamp = fromTimestamp;
        mToTimestamp = toTimestamp;
    }

    public long getFromTimestamp() {
        return mFromTimestamp;
    }

    public long getToTimestamp() {
        return mToTimestamp;
    }
}
