/*
 * Wraps a CheckInDetailsFragment as an IfGrantedThen, so code holding the callback can later
 * trigger that fragment's storage-granted handling.
 */
package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.permissions.IfGrantedThen;

/**
 * IfGrantedThen callback holding the fragment. Run itself checks no permission; it only calls
 * onStoragePermissionGranted.
 */
final class CheckInDetailsShareGranted implements IfGrantedThen {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsShareGranted(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static IfGrantedThen get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsShareGranted(checkInDetailsFragment);
    }

    /**
     * Returns a new callback on each call; the private get$Lambda builds the same kind of object.
     */
    public static IfGrantedThen lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsShareGranted(checkInDetailsFragment);
    }

    @Override
    public void run() {
        // The fragment is fixed at construction, so every run reaches that same instance.
        this.arg$1.onStoragePermissionGranted();
    }
}
