package com.tellalio.android.argus.check_ins;

/**
 * When run, this calls _lambda$share$210 on the captured fragment. It keeps no other state and no
 * result.
 */
final class CheckInDetailsFragment$$Lambda$20 implements Runnable {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$20(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$20(checkInDetailsFragment);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$20(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1._lambda$share$210();
    }
}
