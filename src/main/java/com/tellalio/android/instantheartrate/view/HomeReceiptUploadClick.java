package com.tellalio.android.instantheartrate.view;

import android.content.DialogInterface;

/**
 * Dialog button listener bound to one MainViewGroupNew; it passes the dialog and the pressed
 * button index unchanged to uploadReceipt.
 */
final class HomeReceiptUploadClick implements DialogInterface.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeReceiptUploadClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static DialogInterface.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeReceiptUploadClick(mainViewGroupNew);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeReceiptUploadClick(mainViewGroupNew);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.uploadReceipt(dialogInterface, i);
    }
}
