package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Click listener that keeps a MainViewGroupNew and a Class, both fixed at creation, and passes
 * them on to _lambda$launchActivity$33.
 */
final class MainViewGroupNew$$Lambda$1 implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    private final Class arg$2;

    private MainViewGroupNew$$Lambda$1(MainViewGroupNew mainViewGroupNew, Class cls) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = cls;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, Class cls) {
        return new MainViewGroupNew$$Lambda$1(mainViewGroupNew, cls);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, Class cls) {
        return new MainViewGroupNew$$Lambda$1(mainViewGroupNew, cls);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The captured Class goes first, then the clicked view; every click reuses the same Class.
        this.arg$1._lambda$launchActivity$33(this.arg$2, view);
    }
}
