package com.tellalio.android.argus.check_ins;

/**
 * Runnable bound to the fragment. Each run calls _lambda$addFragmentsIntoContainer$207, so running
 * it twice makes that call twice.
 */
final class CheckInDetailsFragment$$Lambda$17 implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$17(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$17(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$17(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1._lambda$addFragmentsIntoContainer$207();
    }
}
