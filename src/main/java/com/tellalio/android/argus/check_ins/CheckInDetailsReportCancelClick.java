package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Holds only the dialog, not the fragment. The click goes to the static
 * dismissReportProblemDialog with that dialog and the view.
 */
final class CheckInDetailsReportCancelClick implements View.OnClickListener {
    private final Dialog arg$1;

    private CheckInDetailsReportCancelClick(Dialog dialog) {
        this.arg$1 = dialog;
    }

    private static View.OnClickListener get$Lambda(Dialog dialog) {
        return new CheckInDetailsReportCancelClick(dialog);
    }

    public static View.OnClickListener lambdaFactory$(Dialog dialog) {
        return new CheckInDetailsReportCancelClick(dialog);
    }

    @Override
    public void onClick(View view) {
        CheckInDetailsFragment.dismissReportProblemDialog(this.arg$1, view);
    }
}
