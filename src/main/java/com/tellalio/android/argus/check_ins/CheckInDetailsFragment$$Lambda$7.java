package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener on the back-arrow path. It forwards the clicked view to _lambda$initBackArrow$197
 * on the captured fragment.
 */
final class CheckInDetailsFragment$$Lambda$7 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$7(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$7(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$7(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$initBackArrow$197(view);
    }
}
