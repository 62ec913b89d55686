/*
 * Pairs the quick-add menu's view, which builds the option rows, shows the backdrop and animates
 * the main and option buttons, with a presenter driven by lifecycle calls, toggles, option clicks
 * and closing.
 */
package com.tellalio.android.argus.fab;

import java.util.List;

/**
 * The quick-add menu's view and presenter.
 */
public interface FloatingActionMenuContract {

    interface View {
        void createViewForMenuItems(List<FabOptionMenuItem> menuItems);

        void setBackgroundVisible(boolean show);

        void showMainButtonOpenAnimation();

        void showMainButtonClosedAnimation();

        void showOptionButtonsVisible(boolean visible);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onToggled();

        void onOptionItemClicked(FabOptionMenuItem item);

        void onClose();
    }
}
