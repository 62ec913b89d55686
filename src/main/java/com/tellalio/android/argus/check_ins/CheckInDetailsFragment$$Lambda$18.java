package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener that hands the clicked view to _lambda$initFab$208 on the captured fragment. It
 * adds no checks or filtering of its own.
 */
final class CheckInDetailsFragment$$Lambda$18 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$18(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$18(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$18(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$initFab$208(view);
    }
}
