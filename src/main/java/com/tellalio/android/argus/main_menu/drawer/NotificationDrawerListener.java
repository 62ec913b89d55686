package com.tellalio.android.argus.main_menu.drawer;

/**
 * Hears how many notifications the user has not seen.
 */
public interface NotificationDrawerListener {

    void setNotificationAmount(int amount);
}
