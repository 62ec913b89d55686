/*
 * Stand-in for Google Play services' ConnectionResult (no registry serves it, and it needs its
 * device app): why a client could not connect, and its resolution, the Google account picker.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Lets the user pick or add a Google account; the outcome comes back with the request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, null, null, null, null), requestCode);
    }
}
