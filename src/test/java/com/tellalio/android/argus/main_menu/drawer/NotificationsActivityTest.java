/*
 * Builds two notifications for a new user, one older than the stored last-seen time and one friend
 * request newer than it, then opens the notifications screen through its deep link. The test
 * checks their order, the background colours that tell new from seen, that the older entry opens
 * nothing, that the friend request opens its deep link, and that the sender's avatar opens their
 * details page. showsPicture() waits for avatars that load in the background.
 */
package com.tellalio.android.argus.main_menu.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.FriendRequestsActivity;
import com.tellalio.android.argus.community.FriendRequestsActivityTest;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /**
     * The picture that the view shows once it has loaded: the sender's, 8 pixels wide.
     */
    private static boolean showsPicture(ImageView view) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds, settling between checks, and returns false on
        // timeout so the assertion reports the failure. Only an 8-pixel-wide bitmap counts as
        // loaded; any other drawable means not loaded yet.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 8)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
            AppHost.settle();
        }
        return true;
    }

    @Test
    public void highlightsTheNewOneAndOpensLinksAndSendersPages() throws Exception {
        Session me = AppHost.signUp();
        // Last-seen time one second ago: the old notification at seen - 60000 falls before it,
        // while the friend request made afterwards falls after it.
        long seen = System.currentTimeMillis() - 1000;
        new NotificationDatabase().setTimestamp(seen);
        ObjectNode old = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode().put("from", me.getUserId()).put("timestamp", seen - 60000);
        // This notification carries only an alert and an empty tag list, and the test expects
        // tapping it to start nothing.
        old.putArray("tags");
        old.putObject("aps").put("alert", "Welcome back");
        BackendServer.start(BuildConfig.API_ADDRESS).notify(me.getUserId(), old);
        String ann = FriendRequestsActivityTest.askedBy(me, "ann");

        Activity screen = AppHost.show(new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_NOTIFICATIONS)
                .setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class));
        ListView list = screen.findViewById(R.id.notifications_list);
        assertEquals(2, list.getAdapter().getCount());
        View newer = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals(ann + " wants to be your friend", ((TextView) newer.findViewById(R.id.listview_notification_message)).getText().toString());
        assertTrue(showsPicture(newer.findViewById(R.id.listview_notification_avatar)));
        // White marks the unseen entry; the seen one uses the comment background colour.
        assertEquals(Color.WHITE, ((ColorDrawable) newer.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(screen, R.color.newsfeed_comment_background), ((ColorDrawable) older.getBackground()).getColor());

        older.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        newer.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Uri.parse(DeepLinkUtils.SCHEME + "://friendRequest"), link.getData());
        assertTrue(AppHost.show(link) instanceof FriendRequestsActivity);

        // The avatar has its own click target, separate from the row's, leading to the sender's
        // details with their name and picture.
        newer.findViewById(R.id.listview_notification_avatar).performClick();
        Activity sender = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(sender instanceof UserDetailsActivity);
        assertEquals(ann, ((TextView) sender.findViewById(R.id.user_details_name)).getText().toString());
        assertTrue(showsPicture(sender.findViewById(R.id.user_details_avatar)));
    }
}
