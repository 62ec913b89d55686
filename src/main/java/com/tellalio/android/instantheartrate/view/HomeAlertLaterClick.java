package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * It captures no state, so every lambdaFactory$ call returns this one shared instance, which calls
 * the static dismissAlert.
 */
final class HomeAlertLaterClick implements DialogInterface.OnClickListener {
    private static final HomeAlertLaterClick instance = new HomeAlertLaterClick();

    private HomeAlertLaterClick() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainViewGroupNew.dismissAlert(dialogInterface, i);
    }
}
