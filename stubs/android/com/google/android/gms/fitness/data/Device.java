/*
 * Stand-in for Google Play services' Device (no registry serves it, and it needs its device app).
 */
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;

public final class Device {

    private final String mModel;

    private Device(String model) {
        mModel = model;
    }

    public static Device getLocalDevice(Context context) {
        return new Device(Build.MODEL);
    }
}
