package com.tellalio.android.sleeptime.algorithm;

/**
 * One motion reading of a night: when it was taken (ms) and how much the phone moved.
 */
public class SleepTimeDataPoint {

    private long timestamp;
    private float value;

    public SleepTimeDataPoint() {
    }

    public SleepTimeDataPoint(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return timestamp + ":" + value;
    }
}
