package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener that hands the clicked view to addCheckInOfSameKind on the captured fragment. It
 * adds no checks or filtering of its own.
 */
final class CheckInDetailsFabClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFabClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFabClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFabClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.addCheckInOfSameKind(view);
    }
}
