package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.view.CustomScrollView;

/**
 * Scroll listener that passes the scroll view and all four int arguments, in the same order, to
 * _lambda$initScrollView$205 on the captured fragment. Reordering them here would change their
 * meaning there.
 */
final class CheckInDetailsFragment$$Lambda$15 implements CustomScrollView.OnScrollViewListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$15(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static CustomScrollView.OnScrollViewListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$15(checkInDetailsFragment);
    }

    public static CustomScrollView.OnScrollViewListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$15(checkInDetailsFragment);
    }

    @Override
    public void onScrollChanged(CustomScrollView customScrollView, int i, int i2, int i3, int i4) {
        this.arg$1._lambda$initScrollView$205(customScrollView, i, i2, i3, i4);
    }
}
