package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener bound to one fragment and dialog. The click hands the stored dialog and the view
 * to reportOtherProblem, with no checks here.
 */
final class CheckInDetailsOtherProblemClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    private final Dialog arg$2;

    private CheckInDetailsOtherProblemClick(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsOtherProblemClick(checkInDetailsFragment, dialog);
    }

    /**
     * Builds a fresh listener per call. The dialog is fixed at creation and cannot be swapped
     * later.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsOtherProblemClick(checkInDetailsFragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.reportOtherProblem(this.arg$2, view);
    }
}
