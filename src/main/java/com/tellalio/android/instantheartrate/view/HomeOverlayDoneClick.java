package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Click listener holding one MainViewGroupNew; each click on the attached view goes to
 * onOverlayDone along with that view.
 */
final class HomeOverlayDoneClick implements View.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeOverlayDoneClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeOverlayDoneClick(mainViewGroupNew);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeOverlayDoneClick(mainViewGroupNew);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onOverlayDone(view);
    }
}
