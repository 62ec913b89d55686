package com.tellalio.android.instantheartrate.view;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps just the Dialog and no MainViewGroupNew, so it calls the static onRateLater and
 * holds no reference to the view group.
 */
final class HomeRateLaterClick implements View.OnClickListener {
    private final Dialog arg$1;

    private HomeRateLaterClick(Dialog dialog) {
        this.arg$1 = dialog;
    }

    private static View.OnClickListener get$Lambda(Dialog dialog) {
        return new HomeRateLaterClick(dialog);
    }

    public static View.OnClickListener lambdaFactory$(Dialog dialog) {
        return new HomeRateLaterClick(dialog);
    }

    @Override
    public void onClick(View view) {
        MainViewGroupNew.onRateLater(this.arg$1, view);
    }
}
