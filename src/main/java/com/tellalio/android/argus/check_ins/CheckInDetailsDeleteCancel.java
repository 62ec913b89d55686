/*
 * Dialog button listener that captures no state and forwards the dialog and its int argument to
 * the static CheckInDetailsFragment.dismissDeleteDialog.
 */
package com.tellalio.android.argus.check_ins;

import android.content.DialogInterface;

final class CheckInDetailsDeleteCancel implements DialogInterface.OnClickListener {
    /**
     * One instance serves every caller, since there is nothing to capture.
     */
    private static final CheckInDetailsDeleteCancel instance = new CheckInDetailsDeleteCancel();

    private CheckInDetailsDeleteCancel() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CheckInDetailsFragment.dismissDeleteDialog(dialogInterface, i);
    }
}
