package com.tellalio.android.argus.check_ins;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Toolbar menu listener. The boolean from _lambda$initSettings$198 is returned as is, and true
 * marks the menu item click as handled.
 */
final class CheckInDetailsFragment$$Lambda$8 implements Toolbar.OnMenuItemClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsFragment$$Lambda$8(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Toolbar.OnMenuItemClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$8(checkInDetailsFragment);
    }

    public static Toolbar.OnMenuItemClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsFragment$$Lambda$8(checkInDetailsFragment);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.arg$1._lambda$initSettings$198(menuItem);
    }
}
