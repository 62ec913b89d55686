package com.tellalio.android.instantheartrate.view;

import android.view.View;

/**
 * Click listener holding one MainViewGroupNew; each click on the attached view goes to
 * onWorkoutTile along with that view.
 */
final class HomeWorkoutTileClick implements View.OnClickListener {
    private final MainViewGroupNew arg$1;

    private HomeWorkoutTileClick(MainViewGroupNew mainViewGroupNew) {
        this.arg$1 = mainViewGroupNew;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew) {
        return new HomeWorkoutTileClick(mainViewGroupNew);
    }

    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew) {
        return new HomeWorkoutTileClick(mainViewGroupNew);
    }

    @Override
    public void onClick(View view) {
        this.arg$1.onWorkoutTile(view);
    }
}
