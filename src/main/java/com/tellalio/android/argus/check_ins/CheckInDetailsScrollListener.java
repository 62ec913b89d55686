package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.view.CustomScrollView;

/**
 * Scroll listener that passes the scroll view and all four int arguments, in the same order, to
 * onScrollChanged on the captured fragment. Reordering them here would change their
 * meaning there.
 */
final class CheckInDetailsScrollListener implements CustomScrollView.OnScrollViewListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsScrollListener(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static CustomScrollView.OnScrollViewListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsScrollListener(checkInDetailsFragment);
    }

    public static CustomScrollView.OnScrollViewListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsScrollListener(checkInDetailsFragment);
    }

    @Override
    public void onScrollChanged(CustomScrollView customScrollView, int i, int i2, int i3, int i4) {
        this.arg$1.onScrollChanged(customScrollView, i, i2, i3, i4);
    }
}
