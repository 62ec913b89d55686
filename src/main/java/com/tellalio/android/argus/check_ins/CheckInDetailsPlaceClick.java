package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Click listener bound to the fragment. Each click hands the view to showPlace, with no
 * filtering or debouncing here.
 */
final class CheckInDetailsPlaceClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsPlaceClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsPlaceClick(checkInDetailsFragment);
    }

    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsPlaceClick(checkInDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.showPlace(view);
    }
}
