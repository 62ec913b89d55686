/*
 * Click listener that fixes one MainViewGroupNew and one View at creation, and on each click hands
 * that View and the clicked view to closeOverlay.
 */
package com.tellalio.android.instantheartrate.view;

import android.view.View;

final class HomeOverlayClick implements View.OnClickListener {
    private final MainViewGroupNew arg$1;
    /**
     * Set once by the constructor; it may differ from the view that receives the click.
     */
    private final View arg$2;

    private HomeOverlayClick(MainViewGroupNew mainViewGroupNew, View view) {
        this.arg$1 = mainViewGroupNew;
        this.arg$2 = view;
    }

    private static View.OnClickListener get$Lambda(MainViewGroupNew mainViewGroupNew, View view) {
        return new HomeOverlayClick(mainViewGroupNew, view);
    }

    /**
     * Each call builds a new listener.
     */
    public static View.OnClickListener lambdaFactory$(MainViewGroupNew mainViewGroupNew, View view) {
        return new HomeOverlayClick(mainViewGroupNew, view);
    }

    @Override
    public void onClick(View view) {
        // The captured view goes first and the clicked view second, so their order matters in
        // closeOverlay.
        this.arg$1.closeOverlay(this.arg$2, view);
    }
}
