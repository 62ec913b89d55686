package com.tellalio.android.argus.check_ins;

import android.widget.Button;

/**
 * Runnable holding the fragment and one Button. Running it calls
 * _lambda$setUpGenerateInsightReportButton$196 with that button, so the target button is fixed at
 * creation.
 */
final class CheckInDetailsFragment$$Lambda$6 implements Runnable {
    private final CheckInDetailsFragment arg$1;
    private final Button arg$2;

    private CheckInDetailsFragment$$Lambda$6(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = button;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        return new CheckInDetailsFragment$$Lambda$6(checkInDetailsFragment, button);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        return new CheckInDetailsFragment$$Lambda$6(checkInDetailsFragment, button);
    }

    @Override
    public void run() {
        this.arg$1._lambda$setUpGenerateInsightReportButton$196(this.arg$2);
    }
}
