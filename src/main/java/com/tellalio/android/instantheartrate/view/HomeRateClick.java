package com.tellalio.android.instantheartrate.view;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener keeping a MainViewGroupNew and the Dialog given at creation; every click passes
 * that same Dialog, then the clicked view, to onRate.
 */
final class HomeRateClick implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    private final Dialog arg$2;

    private HomeRateClick(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        return new HomeRateClick(mainViewGroupNew, dialog);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        return new HomeRateClick(mainViewGroupNew, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onRate(this.arg$2, view);
    }
}
