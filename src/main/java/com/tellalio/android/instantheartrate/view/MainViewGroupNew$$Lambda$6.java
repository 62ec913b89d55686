package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to _lambda$showAZBAlterMsg$38.
 */
final class MainViewGroupNew$$Lambda$6 implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private MainViewGroupNew$$Lambda$6(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$6(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$6(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$showAZBAlterMsg$38(dialogInterface, i);
    }
}
