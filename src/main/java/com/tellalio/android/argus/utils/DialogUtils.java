/*
 * Shows OK-only alert dialogs and one shared, non-cancelable progress dialog. Every alert overload
 * ends in the four-argument version. The static progress dialog field makes showDialog do nothing
 * until clearDialog has reset it.
 */
package com.tellalio.android.argus.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;

public class DialogUtils {

    /**
     * Empty default action for the three-argument overload, so pressing OK only closes the dialog.
     */
    private static final Runnable noAction = new Runnable() {

        @Override
        public void run() {
            
        }
    };

    public static void showAlertDialog(String message, Context context) {
        showAlertDialog("", message, context);
    }

    public static void showAlertDialog(String title, String message, Context context, final Runnable action) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The caller's action runs before the dialog is cancelled, so an exception
                        // thrown by it leaves the dialog open.
                        action.run();
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    public static void showAlertDialog(String title, String message, Context context) {
        showAlertDialog(title, message, context, noAction);
    }

    public static ProgressDialog mProgressDialog;

    public static void showDialog(Context context) {
        // While a dialog is held, later calls are ignored, even with a different context.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getString(R.string.loading));
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    public static void clearDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was already dismissed, so the next showDialog builds a
        // fresh one.
        mProgressDialog = null;
    }
}
