/*
 * Posts and removes one ongoing, low-importance notification saying that check-ins wait to be
 * uploaded. It always uses the id given at construction, so a repeated post replaces the earlier
 * one and cancel removes it.
 */
package com.tellalio.android.argus.tracking.steps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tellalio.android.argus.R;

/**
 * Shows and cancels the app's status notifications under one notification id.
 */
public class ArgusNotificationManager {

    private static final String CHANNEL_ID = "sync";

    private final Context mContext;
    private final int mNotificationId;
    private final NotificationManager mNotificationManager;

    public ArgusNotificationManager(Context context, int notificationId) {
        mContext = context;
        mNotificationId = notificationId;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Tells the user that check-ins wait to be uploaded.
     */
    public void showSyncNotification() {
        // Channels exist only from API 26. Creating a channel with an existing id again is
        // harmless, so it is redone on every show.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification_channel_sync), NotificationManager.IMPORTANCE_LOW));
        }
        // Because the notification is ongoing, the user can't swipe it away; only
        // cancelSyncNotification removes it.
        mNotificationManager.notify(mNotificationId, new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.notification_sync_pending))
                .setOngoing(true)
                .build());
    }

    public void cancelSyncNotification() {
        mNotificationManager.cancel(mNotificationId);
    }
}
