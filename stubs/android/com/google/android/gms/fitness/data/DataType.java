/*
 * Stand-in for Google Play services' DataType (no registry serves it, and it needs its device
 * app).
 */
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");

    private final String mName;

    private DataType(String name) {
        mName = name;
    }
}
