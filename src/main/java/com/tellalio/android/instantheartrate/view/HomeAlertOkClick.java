package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to acknowledgeAlert.
 */
final class HomeAlertOkClick implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeAlertOkClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeAlertOkClick(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeAlertOkClick(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.acknowledgeAlert(dialogInterface, i);
    }
}
