package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps the fragment and the dialog it was built with. A click forwards that dialog and the view
 * to reportWrongTime, in that order.
 */
final class CheckInDetailsWrongTimeClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    private final Dialog arg$2;

    private CheckInDetailsWrongTimeClick(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsWrongTimeClick(checkInDetailsFragment, dialog);
    }

    /**
     * A new object is returned on every call. Two listeners for the same dialog are therefore
     * distinct and not equal by reference.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsWrongTimeClick(checkInDetailsFragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.reportWrongTime(this.arg$2, view);
    }
}
