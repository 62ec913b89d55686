package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Long-click listener. The boolean from _lambda$initToolbarTextView$212 is returned unchanged, and
 * true tells Android the long press was consumed.
 */
final class CheckInDetailsFragment$$Lambda$22 implements View.OnLongClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$22(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnLongClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$22(checkInDetailsFragment);
    }

    public static View.OnLongClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$22(checkInDetailsFragment);
    }

    @Override
    public boolean onLongClick(View view) {
        return this.arg$1._lambda$initToolbarTextView$212(view);
    }
}
