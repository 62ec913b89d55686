package com.tellalio.android.argus.permissions;

import android.support.annotation.StringRes;

import com.tellalio.android.argus.R;

/**
 * How a permission request talks to the user: whether it explains first why the permission is
 * needed, and the texts shown when the user refuses it.
 */
public final class PermissionRequestBehavior {

    private static final PermissionRequestBehavior DEFAULT = new PermissionRequestBehavior(false, 0);

    @StringRes final int deniedTitleId = R.string.permission_denied_title;
    @StringRes final int deniedMessageId = R.string.permission_denied_message;
    @StringRes final int permanentlyDeniedTitleId = R.string.permission_denied_title;
    @StringRes final int permanentlyDeniedMessageId = R.string.permission_permanently_denied_message;
    @StringRes final int rationaleTitleId = R.string.permission_rationale_title;
    @StringRes final int rationaleMessageId;
    final boolean showRationale;

    /**
     * A rationale needs an Activity to show it in.
     */
    public PermissionRequestBehavior(boolean showRationale, @StringRes int rationaleMessageId) {
        this.showRationale = showRationale;
        this.rationaleMessageId = rationaleMessageId;
    }

    /**
     * Asks without a rationale, so it works from any context.
     */
    public static PermissionRequestBehavior getDefault() {
        return DEFAULT;
    }
}
