package com.tellalio.android.argus.check_ins;

import android.content.DialogInterface;

final class CheckInDetailsFragment$$Lambda$10 implements DialogInterface.OnClickListener {
    /**
     * This listener captures nothing, so one shared object serves every caller. lambdaFactory$
     * always returns this same instance.
     */
    private static final CheckInDetailsFragment$$Lambda$10 instance = new CheckInDetailsFragment$$Lambda$10();

    private CheckInDetailsFragment$$Lambda$10() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CheckInDetailsFragment._lambda$handleDeleteCheckIn$200(dialogInterface, i);
    }
}
