package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Forwards the clicked view to sayNotUploaded. Unlike CheckInDetailsReportClick, it
 * captures only the fragment, not a definition or a check-in.
 */
final class CheckInDetailsNotUploadedClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsNotUploadedClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsNotUploadedClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsNotUploadedClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.sayNotUploaded(view);
    }
}
