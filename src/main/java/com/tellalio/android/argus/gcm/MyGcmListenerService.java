/*
 * Turns a push message's data into a system notification; its tap and its dismissal are broadcast
 * to GcmOnNotificationActionReceiver with the notification's id. The ids of posted notifications
 * are kept in shared preferences as one comma-separated string. The two static helpers read and
 * write that string, and each new notification takes an id one above the largest stored.
 */
package com.tellalio.android.argus.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tellalio.android.argus.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Turns a push message into a notification, whose tap and dismissal go to
 * GcmOnNotificationActionReceiver; it keeps the ids of the notifications shown. Google's push
 * service is not here, so nothing delivers messages to it.
 */
public class MyGcmListenerService extends Service {

    /**
     * Names the preference file and key holding the posted ids; they are package-private, so
     * classes in this package can reach the same list.
     */
    static final String PREFERENCES = "GcmNotifications";
    static final String KEY_OTHER_NOTIFICATIONS = "OtherNotificationsIds";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the message's "message" text; a tap opens its "url", if it has one.
     */
    public void onMessageReceived(String from, Bundle data) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, 0);
        List<Integer> ids = new LinkedList<>();
        getIntArrayIntoListFromSharedPreferences(preferences, KEY_OTHER_NOTIFICATIONS, ids);
        // The id starts at 1 and goes one past the largest stored id, so stored ids 3 and 7 give
        // 8. This method only appends to the list.
        int id = 1;
        for (int shown : ids) {
            id = Math.max(id, shown + 1);
        }
        String url = data.getString("url");
        Intent tap = new Intent(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CLICKED, url == null ? null : Uri.parse(url),
                this, GcmOnNotificationActionReceiver.class).putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
        // Tap and dismissal use request codes id and -id, which keeps their PendingIntents apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
        Intent dismiss = new Intent(GcmOnNotificationActionReceiver.ACTION_NOTIFICATION_CANCELLED, null,
                this, GcmOnNotificationActionReceiver.class).putExtra(GcmOnNotificationActionReceiver.EXTRA_NOTIFICATION_ID, id);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(this, -id, dismiss, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        ids.add(id);
        SharedPreferences.Editor editor = preferences.edit();
        putListAsIntArrayIntoSharedPreference(editor, KEY_OTHER_NOTIFICATIONS, ids);
        editor.apply();
    }

    /**
     * Reads the ints kept under the key (comma separated) into the list.
     */
    public static void getIntArrayIntoListFromSharedPreferences(SharedPreferences preferences, String key, List<Integer> into) {
        // A missing key reads as "", which splits into one empty piece that the isEmpty check
        // skips. A piece that is not a number makes Integer.valueOf throw.
        for (String id : preferences.getString(key, "").split(",")) {
            if (!id.isEmpty()) {
                into.add(Integer.valueOf(id));
            }
        }
    }

    public static void putListAsIntArrayIntoSharedPreference(SharedPreferences.Editor editor, String key, List<Integer> ids) {
        // Writes the list [3, 7] as "3,7", the format the reader splits. This only stages the
        // change; the caller must apply or commit it.
        editor.putString(key, android.text.TextUtils.join(",", ids));
    }
}
