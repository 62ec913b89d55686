package com.tellalio.android.instantheartrate.view;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps just the Dialog and no MainViewGroupNew, so it calls the static _lambda$showDialog$54 and
 * holds no reference to the view group.
 */
final class MainViewGroupNew$$Lambda$22 implements View.OnClickListener {
    private final Dialog arg$1;

    private MainViewGroupNew$$Lambda$22(Dialog dialog) {
        this.arg$1 = dialog;
    }

    private static View.OnClickListener get$Lambda(Dialog dialog) {
        return new MainViewGroupNew$$Lambda$22(dialog);
    }

    public static View.OnClickListener lambdaFactory$(Dialog dialog) {
        return new MainViewGroupNew$$Lambda$22(dialog);
    }

    @Override
    public void onClick(View view) {
        MainViewGroupNew._lambda$showDialog$54(this.arg$1, view);
    }
}
