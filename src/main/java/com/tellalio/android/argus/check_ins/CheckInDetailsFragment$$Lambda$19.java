package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.permissions.IfGrantedThen;

/**
 * IfGrantedThen callback holding the fragment. Run itself checks no permission; it only calls
 * _lambda$shareWithPermissions$209.
 */
final class CheckInDetailsFragment$$Lambda$19 implements IfGrantedThen {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$19(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static IfGrantedThen get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$19(checkInDetailsFragment);
    }

    public static IfGrantedThen lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$19(checkInDetailsFragment);
    }

    @Override
    public void run() {
        this.arg$1._lambda$shareWithPermissions$209();
    }
}
