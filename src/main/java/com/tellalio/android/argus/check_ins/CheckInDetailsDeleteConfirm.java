package com.tellalio.android.argus.check_ins;

import android.content.DialogInterface;

/**
 * Dialog button listener holding the fragment. It passes the dialog and the int argument to
 * deleteCheckIn, whereas CheckInDetailsDeleteCancel captures nothing and forwards to a static
 * method.
 */
final class CheckInDetailsDeleteConfirm implements DialogInterface.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsDeleteConfirm(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsDeleteConfirm(checkInDetailsFragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsDeleteConfirm(checkInDetailsFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.deleteCheckIn(dialogInterface, i);
    }
}
