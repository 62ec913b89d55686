package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener tied to one fragment and one dialog. Each click passes that same dialog, then the
 * clicked view, to _lambda$handleReportProblem$201.
 */
final class CheckInDetailsFragment$$Lambda$11 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    private final Dialog arg$2;

    private CheckInDetailsFragment$$Lambda$11(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$11(checkInDetailsFragment, dialog);
    }

    /**
     * Each call builds a new listener, so listeners made for different dialogs never share a
     * dialog reference.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$11(checkInDetailsFragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$handleReportProblem$201(this.arg$2, view);
    }
}
