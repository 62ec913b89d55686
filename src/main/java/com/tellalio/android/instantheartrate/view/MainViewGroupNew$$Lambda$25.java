package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to _lambda$openDialogView$57.
 */
final class MainViewGroupNew$$Lambda$25 implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private MainViewGroupNew$$Lambda$25(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$25(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$25(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$openDialogView$57(dialogInterface, i);
    }
}
