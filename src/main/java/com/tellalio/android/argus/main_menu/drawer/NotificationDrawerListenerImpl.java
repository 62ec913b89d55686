/*
 * Eagerly created singleton NotificationDrawerListener that passes every notification count to
 * NotificationDrawerListenerHandler.handleNotificationAmount, which discards it.
 */
package com.tellalio.android.argus.main_menu.drawer;

final class NotificationDrawerListenerImpl implements NotificationDrawerListener {
    final private static NotificationDrawerListenerImpl instance = new NotificationDrawerListenerImpl();

    private NotificationDrawerListenerImpl(){

    }

    static public NotificationDrawerListener getInstance() {
        return instance;
    }

    @Override
    public void setNotificationAmount(int amount) {
        NotificationDrawerListenerHandler.handleNotificationAmount(amount);
    }
}
