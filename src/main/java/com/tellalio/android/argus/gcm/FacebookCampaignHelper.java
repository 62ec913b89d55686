package com.tellalio.android.argus.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Tells Facebook's app events that a push notification was opened, for the campaign it names.
 */
public final class FacebookCampaignHelper {

    private FacebookCampaignHelper() {
    }

    public static void logPushNotificationOpened(Intent intent, Context context) {
        AppEventsLogger.newLogger(context).logPushNotificationOpen(intent.getExtras() == null ? new Bundle() : intent.getExtras());
    }
}
