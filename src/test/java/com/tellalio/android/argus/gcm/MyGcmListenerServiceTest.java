/*
 * Passes message bundles straight to MyGcmListenerService.onMessageReceived and finds each posted
 * notification through the ids the service records in the "GcmNotifications" preferences under
 * "OtherNotificationsIds". Tapping a notification that carries a url opens ParseDeepLinkActivity
 * with that url as its data. Tapping one without a url opens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Tapping or dismissing a notification removes its id from the recorded
 * list, and a dismissal starts no screen. Ids are expected to count 1, 2 while earlier ones are
 * still listed, and to start again at 1 once the list has emptied.
 */
package com.tellalio.android.argus.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * The url is put into the bundle even when it is null; the notification returned is the one
     * with the last recorded id, so this assumes the newest id is appended at the end.
     */
    private static Notification post(MyGcmListenerService service, String message, String url) {
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("url", url);
        service.onMessageReceived("sender", data);
        List<Integer> ids = shownIds();
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(ids.get(ids.size() - 1));
    }

    /**
     * The service's own helper fills the passed list from the preferences opened in mode 0, which
     * is private mode.
     */
    private static List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        MyGcmListenerService.getIntArrayIntoListFromSharedPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("GcmNotifications", 0), "OtherNotificationsIds", ids);
        return ids;
    }

    @Test
    public void postsTheMessageAndItsTapOpensItsLinkOrTheLauncherAndDismissIsRecorded() throws Exception {
        // The service is created through Robolectric so it has a context for posting notifications
        // and reading preferences.
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        Notification linked = post(service, "Ann accepted your request", "com.tellalio.android.sleeptime.paid://notifications");
        assertEquals("Ann accepted your request", shadowOf(linked).getContentText().toString());
        Notification plain = post(service, "Sleep well", null);
        assertEquals(List.of(1, 2), shownIds());

        // Sending the content PendingIntent does what a tap on the notification does.
        linked.contentIntent.send();
        AppHost.settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParseDeepLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.tellalio.android.sleeptime.paid://notifications", open.getDataString());
        // Only the tapped notification's id 1 is removed; id 2 stays recorded.
        assertEquals(List.of(2), shownIds());

        plain.contentIntent.send();
        AppHost.settle();
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The flag is tested as a bit, since the intent may carry other flags as well.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Notification dismissed = post(service, "Bed time", null);
        // Both earlier ids have been cleared by their taps, so the new notification is given id 1
        // again.
        assertEquals(List.of(1), shownIds());
        dismissed.deleteIntent.send();
        AppHost.settle();
        assertEquals(List.of(), shownIds());
        // A dismissal only updates the recorded ids, so no activity intent is queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
