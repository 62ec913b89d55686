package com.tellalio.android.sleeptime.algorithm;

/**
 * How a night divides into deep sleep, light sleep and wake: durations in seconds, shares of the
 * night in percent.
 */
public class SleepTimePhases {

    private final long deepDuration;
    private final long lightDuration;
    private final long awakeDuration;

    public SleepTimePhases(long deepDuration, long lightDuration, long awakeDuration) {
        this.deepDuration = deepDuration;
        this.lightDuration = lightDuration;
        this.awakeDuration = awakeDuration;
    }

    public long getDeepDuration() {
        return deepDuration;
    }

    public long getLightDuration() {
        return lightDuration;
    }

    public long getAwakeDuration() {
        return awakeDuration;
    }

    private float percentage(long duration) {
        long total = deepDuration + lightDuration + awakeDuration;
        return total == 0 ? 0 : 100f * duration / total;
    }

    public float getDeepPercentage() {
        return percentage(deepDuration);
    }

    public float getLightPercentage() {
        return percentage(lightDuration);
    }

    /**
     * The share of the night spent asleep, in percent.
     */
    public int getEfficiency() {
        return Math.round(percentage(deepDuration + lightDuration));
    }
}
