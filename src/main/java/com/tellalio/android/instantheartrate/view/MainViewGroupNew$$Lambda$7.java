package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * It captures no state, so every lambdaFactory$ call returns this one shared instance, which calls
 * the static _lambda$showAZBAlterMsg$39.
 */
final class MainViewGroupNew$$Lambda$7 implements DialogInterface.OnClickListener {
    private static final MainViewGroupNew$$Lambda$7 instance = new MainViewGroupNew$$Lambda$7();

    private MainViewGroupNew$$Lambda$7() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainViewGroupNew._lambda$showAZBAlterMsg$39(dialogInterface, i);
    }
}
