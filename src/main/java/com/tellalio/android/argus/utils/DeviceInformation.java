package com.tellalio.android.argus.utils;

import android.os.Build;

/**
 * The device's maker and model, as a bug report names them.
 */
public final class DeviceInformation {

    private static final DeviceInformation INSTANCE = new DeviceInformation();

    private DeviceInformation() {
    }

    public static DeviceInformation getInstance() {
        return INSTANCE;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
