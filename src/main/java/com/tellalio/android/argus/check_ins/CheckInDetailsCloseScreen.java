package com.tellalio.android.argus.check_ins;

/**
 * Runnable that keeps only the fragment. Each run calls closeScreen on it and holds no other
 * state.
 */
final class CheckInDetailsCloseScreen implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsCloseScreen(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsCloseScreen(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsCloseScreen(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1.closeScreen();
    }
}
