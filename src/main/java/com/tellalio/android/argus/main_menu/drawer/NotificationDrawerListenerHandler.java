package com.tellalio.android.argus.main_menu.drawer;

/**
 * Has only static members, so callers never need an instance.
 */
public class NotificationDrawerListenerHandler {

    // The notification amount is ignored.
    static void handleNotificationAmount(int amount){
    }
}
