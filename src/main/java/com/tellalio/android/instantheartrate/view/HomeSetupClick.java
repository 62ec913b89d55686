package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to onSetup.
 */
final class HomeSetupClick implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeSetupClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeSetupClick(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeSetupClick(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.onSetup(dialogInterface, i);
    }
}
