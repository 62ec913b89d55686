package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Forwards the clicked view to _lambda$setUpGenerateInsightReportButton$194. Unlike Lambda$5, it
 * captures only the fragment, not a definition or a check-in.
 */
final class CheckInDetailsFragment$$Lambda$4 implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$4(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$4(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$4(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$setUpGenerateInsightReportButton$194(view);
    }
}
