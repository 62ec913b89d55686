package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * It captures no state, so every lambdaFactory$ call returns this one shared instance, which calls
 * the static _lambda$showAZBAlterMsg$37.
 */
final class MainViewGroupNew$$Lambda$5 implements DialogInterface.OnClickListener {
    private static final MainViewGroupNew$$Lambda$5 instance = new MainViewGroupNew$$Lambda$5();

    private MainViewGroupNew$$Lambda$5() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainViewGroupNew._lambda$showAZBAlterMsg$37(dialogInterface, i);
    }
}
