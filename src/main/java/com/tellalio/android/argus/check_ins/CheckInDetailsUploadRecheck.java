package com.tellalio.android.argus.check_ins;

import android.widget.Button;

/**
 * Runnable holding the fragment and one Button. Running it calls
 * recheckUpload with that button, so the target button is fixed at
 * creation.
 */
final class CheckInDetailsUploadRecheck implements Runnable {
    private final CheckInDetailsFragment arg$1;
    private final Button arg$2;

    private CheckInDetailsUploadRecheck(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = button;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        return new CheckInDetailsUploadRecheck(checkInDetailsFragment, button);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, Button button) {
        return new CheckInDetailsUploadRecheck(checkInDetailsFragment, button);
    }

    @Override
    public void run() {
        this.arg$1.recheckUpload(this.arg$2);
    }
}
