package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener bound to the fragment. Each click hands the view to _lambda$new$193, with no
 * filtering or debouncing here.
 */
final class CheckInDetailsFragment$$Lambda$3 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$3(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$3(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$3(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$new$193(view);
    }
}
