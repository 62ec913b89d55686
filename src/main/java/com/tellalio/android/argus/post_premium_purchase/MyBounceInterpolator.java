package com.tellalio.android.argus.post_premium_purchase;

import android.view.animation.Interpolator;

/**
 * A bounce that overshoots and settles: the larger the amplitude the higher, the larger the
 * frequency the more often it swings.
 */
public class MyBounceInterpolator implements Interpolator {

    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
