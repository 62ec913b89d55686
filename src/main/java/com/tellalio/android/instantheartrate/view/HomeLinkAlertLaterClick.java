package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * It captures no state, so every lambdaFactory$ call returns this one shared instance, which calls
 * the static dismissLinkAlert.
 */
final class HomeLinkAlertLaterClick implements DialogInterface.OnClickListener {
    private static final HomeLinkAlertLaterClick instance = new HomeLinkAlertLaterClick();

    private HomeLinkAlertLaterClick() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainViewGroupNew.dismissLinkAlert(dialogInterface, i);
    }
}
