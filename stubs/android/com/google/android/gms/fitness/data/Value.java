/*
 * Stand-in for Google Play services' Value (no registry serves it, and it needs its device app).
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private float mValue;

    public void setFloat(float value) {
        mValue = value;
    }

    public float asFloat() {
        return mValue;
    }
}
