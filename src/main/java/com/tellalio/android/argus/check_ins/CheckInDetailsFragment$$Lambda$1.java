package com.tellalio.android.argus.check_ins;

/**
 * Runnable that keeps only the fragment. Each run calls _lambda$new$191 on it and holds no other
 * state.
 */
final class CheckInDetailsFragment$$Lambda$1 implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$1(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$1(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$1(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1._lambda$new$191();
    }
}
