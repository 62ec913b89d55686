package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener holding one fragment reference, so the fragment stays reachable as long as this
 * listener does. Every click forwards the view to showPhoto.
 */
final class CheckInDetailsPhotoClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsPhotoClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsPhotoClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsPhotoClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.showPhoto(view);
    }
}
