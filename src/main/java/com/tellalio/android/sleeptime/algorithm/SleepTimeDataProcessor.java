package com.tellalio.android.sleeptime.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Turns a night's motion readings into a chart and its sleep phases. On the normalized 0..1
 * scale a reading above 0.9 counts as wake, above 0.4 as light sleep, anything lower as deep
 * sleep.
 */
public class SleepTimeDataProcessor {

    public static final float PHASE_WAKE_THRESHOLD = 0.9f;
    public static final float PHASE_LIGHT_THRESHOLD = 0.4f;

    /**
     * Keeps the readings between start and end in time order, scaled so that the strongest is 1.
     * Returns null when none lies in the span.
     */
    public SleepTimeDataPoint[] normalize(long start, long end, SleepTimeDataPoint[] points) {
        List<SleepTimeDataPoint> kept = new ArrayList<>();
        float max = 0;
        for (SleepTimeDataPoint point : points) {
            if (point.getTimestamp() >= start && point.getTimestamp() <= end) {
                kept.add(point);
                max = Math.max(max, point.getValue());
            }
        }
        if (kept.isEmpty()) {
            return null;
        }
        SleepTimeDataPoint[] result = new SleepTimeDataPoint[kept.size()];
        for (int i = 0; i < result.length; i++) {
            SleepTimeDataPoint point = kept.get(i);
            result[i] = new SleepTimeDataPoint(point.getTimestamp(), max > 0 ? point.getValue() / max : 0);
        }
        Arrays.sort(result, Comparator.comparingLong(SleepTimeDataPoint::getTimestamp));
        return result;
    }

    /**
     * Each normalized reading stands for the time until the next one (the last until end), and
     * the time before the first counts as wake.
     */
    public SleepTimePhases countSleepTimePhases(long start, long end, SleepTimeDataPoint[] points) {
        long deep = 0, light = 0, awake = points[0].getTimestamp() - start;
        for (int i = 0; i < points.length; i++) {
            long until = i + 1 < points.length ? points[i + 1].getTimestamp() : end;
            long span = until - points[i].getTimestamp();
            float value = points[i].getValue();
            if (value > PHASE_WAKE_THRESHOLD) {
                awake += span;
            } else if (value > PHASE_LIGHT_THRESHOLD) {
                light += span;
            } else {
                deep += span;
            }
        }
        return new SleepTimePhases(deep / 1000, light / 1000, awake / 1000);
    }
}
