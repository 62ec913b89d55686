package com.tellalio.android.argus.check_ins;

import android.content.DialogInterface;

/**
 * Dialog button listener holding the fragment. It passes the dialog and the int argument to
 * _lambda$handleDeleteCheckIn$199, whereas Lambda$10 captures nothing and forwards to a static
 * method.
 */
final class CheckInDetailsFragment$$Lambda$9 implements DialogInterface.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$9(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$9(checkInDetailsFragment);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$9(checkInDetailsFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$handleDeleteCheckIn$199(dialogInterface, i);
    }
}
