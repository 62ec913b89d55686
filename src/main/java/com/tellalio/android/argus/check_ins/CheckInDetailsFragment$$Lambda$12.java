package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps the fragment and the dialog it was built with. A click forwards that dialog and the view
 * to _lambda$handleReportProblem$202, in that order.
 */
final class CheckInDetailsFragment$$Lambda$12 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    private final Dialog arg$2;

    private CheckInDetailsFragment$$Lambda$12(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$12(checkInDetailsFragment, dialog);
    }

    /**
     * A new object is returned on every call. Two listeners for the same dialog are therefore
     * distinct and not equal by reference.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$12(checkInDetailsFragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$handleReportProblem$202(this.arg$2, view);
    }
}
