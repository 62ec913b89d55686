/*
 * Lists the permissions the library can request, each wrapping its platform permission string.
 * behavingAsUsual gets each constant's default request behavior from one shared
 * PermissionBehaviorProvider. STEP_COUNTS_CHANGED wraps a custom string rather than a Manifest
 * constant.
 */
package com.tellalio.android.argus.permissions;

import android.Manifest;
import android.support.annotation.NonNull;

/**
 * Permissions that are supported by Argus library under the hood.
 */
public enum Permission {

    CAMERA(Manifest.permission.CAMERA),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),
    STEP_COUNTS_CHANGED("com.tellalio.android.sleeptime.paid.intents.STEPS_COUNT_CHANGED"),
    BODY_SENSORS(Manifest.permission.BODY_SENSORS);

    /**
     * One provider serves every constant; behavingAsUsual passes the constant itself to look up
     * its behavior.
     */
    private static final PermissionBehaviorProvider PROVIDER = new PermissionBehaviorProvider();

    @NonNull
    final String permissionId;

    Permission(@NonNull String permissionId) {
        this.permissionId = permissionId;
    }

    public PermissionRequestBehavior behavingAsUsual() {
        return PROVIDER.getBehavior(this);
    }

    @Override
    public String toString() {
        // For example, ACCESS_FINE_LOCATION prints as
        // Permission{android.permission.ACCESS_FINE_LOCATION}.
        return String.format("Permission{%s}",
                             permissionId);
    }
}
