package com.tellalio.android.argus.check_ins;

/**
 * Runnable bound to the fragment. Each run calls addFragmentsWhenLaidOut, so running
 * it twice makes that call twice.
 */
final class CheckInDetailsSectionsAdd implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsSectionsAdd(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsSectionsAdd(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsSectionsAdd(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1.addFragmentsWhenLaidOut();
    }
}
