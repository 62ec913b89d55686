package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Keeps a View chosen at creation next to the MainViewGroupNew; that captured view can differ from
 * the one clicked.
 */
final class MainViewGroupNew$$Lambda$3 implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    private final View arg$2;

    private MainViewGroupNew$$Lambda$3(MainViewGroupNew mainViewGroupNew, View view) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = view;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, View view) {
        return new MainViewGroupNew$$Lambda$3(mainViewGroupNew, view);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, View view) {
        return new MainViewGroupNew$$Lambda$3(mainViewGroupNew, view);
    }

    @Override
    public void onClick(View view) {
        // The captured view goes first and the clicked view second, so their order matters in
        // _lambda$addOverlay$35.
        this.arg$1._lambda$addOverlay$35(this.arg$2, view);
    }
}
