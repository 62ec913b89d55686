package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Short-click listener. It forwards the clicked view to scrollToTop, while
 * CheckInDetailsTitleLongClick handles the long click on that path.
 */
final class CheckInDetailsTitleClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsTitleClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsTitleClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsTitleClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.scrollToTop(view);
    }
}
