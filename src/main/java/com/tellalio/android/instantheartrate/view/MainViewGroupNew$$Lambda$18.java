package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Click listener holding one MainViewGroupNew; each click on the attached view goes to
 * _lambda$addCircularView$50 along with that view.
 */
final class MainViewGroupNew$$Lambda$18 implements View.OnClickListener {
    private final MainViewGroupNew arg$1;

    private MainViewGroupNew$$Lambda$18(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$18(mainViewGroupNew);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new MainViewGroupNew$$Lambda$18(mainViewGroupNew);
    }

    @Override
    public void onClick(View view) {
        this.arg$1._lambda$addCircularView$50(view);
    }
}
