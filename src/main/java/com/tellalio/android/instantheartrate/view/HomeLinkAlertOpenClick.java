package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to openAlertLink.
 */
final class HomeLinkAlertOpenClick implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeLinkAlertOpenClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeLinkAlertOpenClick(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeLinkAlertOpenClick(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.openAlertLink(dialogInterface, i);
    }
}
