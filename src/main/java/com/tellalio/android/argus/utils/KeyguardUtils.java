package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

/**
 * A picker shown over the lock screen asks the user to unlock before a check-in screen opens.
 */
public final class KeyguardUtils {

    private KeyguardUtils() {
    }

    /**
     * Whether opening the definition's check-in must first tell the user to unlock.
     */
    public static boolean displayKeyguardAlert(ActivityDefinition activityDefinition) {
        KeyguardManager keyguard = (KeyguardManager) ApplicationContextProvider.getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return activityDefinition != null && keyguard.isKeyguardLocked();
    }

    public static Dialog buildAlertDialog(Activity activity, DialogInterface.OnClickListener onContinue) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.keyguard_unlock_message)
                .setPositiveButton(R.string.action_ok, onContinue)
                .setNegativeButton(R.string.action_cancel, null)
                .create();
    }
}
