package com.tellalio.android.argus.check_ins;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Toolbar menu listener. The boolean from onMenuItemClick is returned as is, and true
 * marks the menu item click as handled.
 */
final class CheckInDetailsMenuItemClick implements Toolbar.OnMenuItemClickListener {
    private final CheckInDetailsFragment arg$1;

    private CheckInDetailsMenuItemClick(CheckInDetailsFragment checkInDetailsFragment) {
        this.arg$1 = checkInDetailsFragment;
    }

    private static Toolbar.OnMenuItemClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsMenuItemClick(checkInDetailsFragment);
    }

    public static Toolbar.OnMenuItemClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment) {
        return new CheckInDetailsMenuItemClick(checkInDetailsFragment);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return this.arg$1.onMenuItemClick(menuItem);
    }
}
