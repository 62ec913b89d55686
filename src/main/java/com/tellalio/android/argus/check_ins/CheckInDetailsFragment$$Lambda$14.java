package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Holds only the dialog, not the fragment. The click goes to the static
 * _lambda$handleReportProblem$204 with that dialog and the view.
 */
final class CheckInDetailsFragment$$Lambda$14 implements View.OnClickListener {
    private final Dialog arg$1;

    private CheckInDetailsFragment$$Lambda$14(Dialog dialog) {
        this.arg$1 = dialog;
    }

    private static View.OnClickListener get$Lambda(Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$14(dialog);
    }

    public static View.OnClickListener lambdaFactory$(Dialog dialog) {
        return new CheckInDetailsFragment$$Lambda$14(dialog);
    }

    @Override
    public void onClick(View view) {
        CheckInDetailsFragment._lambda$handleReportProblem$204(this.arg$1, view);
    }
}
