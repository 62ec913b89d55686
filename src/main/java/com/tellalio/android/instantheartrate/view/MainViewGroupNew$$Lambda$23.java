package com.tellalio.android.instantheartrate.view;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener keeping a MainViewGroupNew and the Dialog given at creation; every click passes
 * that same Dialog, then the clicked view, to _lambda$showDialog$55.
 */
final class MainViewGroupNew$$Lambda$23 implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    private final Dialog arg$2;

    private MainViewGroupNew$$Lambda$23(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = dialog;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        return new MainViewGroupNew$$Lambda$23(mainViewGroupNew, dialog);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, Dialog dialog) {
        return new MainViewGroupNew$$Lambda$23(mainViewGroupNew, dialog);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$showDialog$55(this.arg$2, view);
    }
}
