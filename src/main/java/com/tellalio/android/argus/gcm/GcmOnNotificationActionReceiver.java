/*
 * Handles the broadcast sent when a notification is clicked or cancelled. It first drops the
 * notification's id from the bookkeeping in the "GcmNotifications" preferences, using
 * MyGcmListenerService helpers. If the id matches the stored social-messages id, the social
 * entries are cleared; otherwise the id is removed from the stored list of other ids. For a click
 * it then opens ParseDeepLinkActivity with the intent's URI, or the launcher class when there is
 * none, and records the open through FacebookCampaignHelper. Any other action only updates the
 * bookkeeping.
 */
package com.tellalio.android.argus.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.LaunchHelper;
import com.tellalio.android.argus.utils.Log;

import java.util.LinkedList;

public class GcmOnNotificationActionReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "GcmOnNotificationActionReceiver";

    public static final String ACTION_NOTIFICATION_CLICKED = "com.tellalio.android.sleeptime.paid.NotificationClicked";
    public static final String ACTION_NOTIFICATION_CANCELLED = "com.tellalio.android.sleeptime.paid.NotificationCancelled";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            SharedPreferences sp = context.getSharedPreferences("GcmNotifications", 0);

            int lastSocialMessagesNotificationId = sp.getInt("SocialMessagesId", 0);
            // A missing id extra becomes -1, which never equals the stored default of 0, so such
            // intents take the list branch.
            int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

            if (lastSocialMessagesNotificationId == notificationId) {
                sp.edit()
                        .remove("NewSocialMessages")
                        .remove("NewSocialMessagesCount")
                        .remove("SocialMessagesId")
                        .apply();
            } else {
                LinkedList<Integer> notificationIds = new LinkedList<>();
                MyGcmListenerService.getIntArrayIntoListFromSharedPreferences(sp, "OtherNotificationsIds", notificationIds);
                // Integer.valueOf makes this remove(Object), which removes the first element equal
                // to the id; passing an int would remove by index instead.
                notificationIds.remove(Integer.valueOf(notificationId));

                final SharedPreferences.Editor editor = sp.edit();
                // The list is written back even when the id was not present.
                MyGcmListenerService.putListAsIntArrayIntoSharedPreference(editor, "OtherNotificationsIds", notificationIds);
                editor.apply();
            }

            if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                final Uri deepLinkAction = intent.getData();
                if (deepLinkAction != null) {
                    final Intent deepLinkIntent = new Intent(context, ParseDeepLinkActivity.class);
                    deepLinkIntent.setData(intent.getData());
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context rather than an activity.
                    deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deepLinkIntent);
                } else {
                    Log.w(LOG_TAG, "Notification without data received... Launching MainActivity instead of DeepLinkActivity!");
                    final Intent deepLinkIntent = new Intent(context, LaunchHelper.getLauncherClass());
                    deepLinkIntent.setData(intent.getData());
                    // CLEAR_TOP with SINGLE_TOP reuses a running launcher instance and clears the
                    // activities above it instead of stacking a new copy.
                    deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(deepLinkIntent);
                }

                // This runs after either launch branch, so every click is recorded.
                FacebookCampaignHelper.logPushNotificationOpened(intent, context);
            }
        }
    }
}
