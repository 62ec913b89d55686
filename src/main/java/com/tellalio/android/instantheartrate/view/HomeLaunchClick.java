package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Click listener that keeps a MainViewGroupNew and a Class, both fixed at creation, and passes
 * them on to launch.
 */
final class HomeLaunchClick implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    private final Class arg$2;

    private HomeLaunchClick(MainViewGroupNew mainViewGroupNew, Class cls) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = cls;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, Class cls) {
        return new HomeLaunchClick(mainViewGroupNew, cls);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, Class cls) {
        return new HomeLaunchClick(mainViewGroupNew, cls);
    }

    @Override
    public void onClick(View view) {
        // The captured Class goes first, then the clicked view; every click reuses the same Class.
        this.arg$1.launch(this.arg$2, view);
    }
}
