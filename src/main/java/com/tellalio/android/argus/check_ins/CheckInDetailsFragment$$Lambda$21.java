package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Short-click listener. It forwards the clicked view to _lambda$initToolbarTextView$211, while
 * Lambda$22 handles the long click on that path.
 */
final class CheckInDetailsFragment$$Lambda$21 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$21(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$21(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$21(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$initToolbarTextView$211(view);
    }
}
