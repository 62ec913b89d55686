/*
 * Maps each permission to how its request should behave: whether to show a rationale first and
 * which rationale text to use. Permissions without a case of their own get the shared default,
 * which has no rationale.
 */
package com.tellalio.android.argus.permissions;

import com.tellalio.android.argus.R;

/**
 * The usual behavior of each permission request: the dangerous permissions explain first why
 * the app needs them.
 */
class PermissionBehaviorProvider {

    PermissionRequestBehavior getBehavior(Permission permission) {
        switch (permission) {
            // Each case below shows a rationale, and cases that share a text fall through to one
            // return: the two storage permissions share one, and accounts and body sensors share
            // another.
            case CAMERA:
                return new PermissionRequestBehavior(true, R.string.permission_rationale_camera);
            case ACCESS_FINE_LOCATION:
                return new PermissionRequestBehavior(true, R.string.permission_rationale_location);
            case READ_STORAGE:
            case WRITE_STORAGE:
                return new PermissionRequestBehavior(true, R.string.permission_rationale_storage);
            case GET_ACCOUNTS:
            case BODY_SENSORS:
                return new PermissionRequestBehavior(true, R.string.permission_rationale_fit);
            default:
                // The default has no rationale and message id 0.
                return PermissionRequestBehavior.getDefault();
        }
    }
}
