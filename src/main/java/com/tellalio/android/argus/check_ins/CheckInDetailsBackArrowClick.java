package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener on the back-arrow path. It forwards the clicked view to onBackArrowClick
 * on the captured fragment.
 */
final class CheckInDetailsBackArrowClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsBackArrowClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsBackArrowClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsBackArrowClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onBackArrowClick(view);
    }
}
