package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to _lambda$updateReceiptToServer$34.
 */
final class MainViewGroupNew$$Lambda$2 implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private MainViewGroupNew$$Lambda$2(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$2(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$2(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1._lambda$updateReceiptToServer$34(dialogInterface, i);
    }
}
