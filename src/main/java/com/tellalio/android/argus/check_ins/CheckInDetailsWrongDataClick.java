package com.tellalio.android.argus.check_ins;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener tied to one fragment and one dialog. Each click passes that same dialog, then the
 * clicked view, to reportWrongData.
 */
final class CheckInDetailsWrongDataClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    private final Dialog arg$2;

    private CheckInDetailsWrongDataClick(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsWrongDataClick(checkInDetailsFragment, dialog);
    }

    /**
     * Each call builds a new listener, so listeners made for different dialogs never share a
     * dialog reference.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Dialog dialog) {
        return new CheckInDetailsWrongDataClick(checkInDetailsFragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.reportWrongData(this.arg$2, view);
    }
}
