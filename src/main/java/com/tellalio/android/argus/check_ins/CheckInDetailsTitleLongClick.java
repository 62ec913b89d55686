package com.tellalio.android.argus.check_ins;

import android.view.View;

/**
 * Long-click listener. The boolean from showCheckInId is returned unchanged, and
 * true tells Android the long press was consumed.
 */
final class CheckInDetailsTitleLongClick implements View.OnLongClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsTitleLongClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static View.OnLongClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsTitleLongClick(checkInDetailsFragment);
    }

    public static View.OnLongClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsTitleLongClick(checkInDetailsFragment);
    }

    @Override
    public boolean onLongClick(View view) {
        return this.arg$1.showCheckInId(view);
    }
}
