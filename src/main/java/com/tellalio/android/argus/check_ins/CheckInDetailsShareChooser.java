package com.tellalio.android.argus.check_ins;

/**
 * When run, this calls showShareChooser on the captured fragment. It keeps no other state and no
 * result.
 */
final class CheckInDetailsShareChooser implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsShareChooser(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsShareChooser(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsShareChooser(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1.showShareChooser();
    }
}
