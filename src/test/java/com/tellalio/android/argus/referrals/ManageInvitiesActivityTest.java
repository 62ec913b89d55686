/*
 * Robolectric tests cover the invites screen opened from the main menu. Friends sign up through a
 * user's invite, and the screen lists one earned month per friend plus each friend's e-mail with
 * the sign-up date. The redeem button turns earned months into premium. Sign-ups go straight to
 * the backend through API, while the screen is reached by launching the app and clicking the
 * invites menu item.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.backend.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ManageInvitiesActivityTest {

    /**
     * Signs up friends through the user's invite; their e-mails.
     */
    private static List<String> invite(Session user, int friends) throws Exception {
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < friends; i++) {
            emails.add(UUID.randomUUID() + "@mail.example");
            // The inviter's user id is the third SignUpRequest argument, which ties each friend to
            // that inviter.
            API.getInstance().callRequest(new SignUpRequest(emails.get(i), "secret", user.getUserId()));
        }
        return emails;
    }

    private static Activity open() throws Exception {
        Activity main = AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_invites);
        // Consumes the next started activity, which the menu click queued, and shows it.
        return AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<String> rows(Activity screen, int list) {
        List<String> rows = new ArrayList<>();
        ViewGroup group = screen.findViewById(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child of the list is read as a TextView, in display order.
            rows.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void listsTheEarnedMonthsAndFriendsThenRedeemsThem() throws Exception {
        List<String> friends = invite(AppHost.signUp(), 2);
        Activity screen = open();
        assertTrue(screen instanceof ManageInvitiesActivity);
        // Two friends give two reward rows of one month each.
        assertEquals(List.of("1 month", "1 month"), rows(screen, R.id.manage_invites_rewards));
        // History rows are expected as "<e-mail>, <today>", with the date in the default locale's
        // date format.
        String today = DateFormat.getDateInstance().format(new Date());
        assertTrue(rows(screen, R.id.manage_invites_history).containsAll(List.of(friends.get(0) + ", " + today,
                friends.get(1) + ", " + today)));

        screen.findViewById(R.id.manage_invites_redeem).performClick();
        AppHost.settle();
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        String until = DateFormat.getDateInstance().format(UserProfile.getPremiumStatus().getExpirationDate());
        assertEquals("Premium until " + until, ((TextView) screen.findViewById(R.id.manage_invites_expiration)).getText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_invites_expiration).getVisibility());
        assertEquals(List.of(), rows(screen, R.id.manage_invites_rewards));
        assertEquals(View.GONE, screen.findViewById(R.id.manage_invites_redeem).getVisibility());
    }

    @Test
    public void tellsASubscriberThatTheyHavePremiumAlready() throws Exception {
        invite(AppHost.signUp(), 1);
        // Uploading a 30-day subscribed receipt and rechecking the status make the user premium
        // before the screen opens.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
        Activity screen = open();
        screen.findViewById(R.id.manage_invites_redeem).performClick();
        AppHost.settle();
        assertEquals(screen.getString(R.string.manage_invites_already_premium),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the one earned month in place.
        assertEquals(List.of("1 month"), rows(screen, R.id.manage_invites_rewards));
    }

    @Test
    public void aRedeemWhoseStatusCheckFailsAfterTheScreenIsGoneLeavesTheAppRunning() throws Exception {
        invite(AppHost.signUp(), 1);
        Activity screen = open();
        screen.findViewById(R.id.manage_invites_redeem).performClick();
        // Spins in real time, sleeping 20 ms per round, while the main looper has nothing queued,
        // and gives up after 10 seconds.
        for (long deadline = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            // the redeem's answer waits on the main thread; the status check after it is held back
        }
        // The latch holds background work, so idling the main looper delivers the redeem's answer
        // while the status check waits in API's executor queue, which is why the queue size is
        // exactly 1.
        CountDownLatch busy = AppHost.holdBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, API.getInstance().mHTTPAsyncTasksExecutor.getQueue().size());
        // The screen is destroyed and the backend stopped before the held check is released, so
        // the check runs and fails with no screen left.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        BackendServer.stop();
        try {
            busy.countDown();
            AppHost.settle();
        } finally {
            // Restarting in finally keeps the backend up for later tests even if settling throws.
            AppHost.startBackend();
        }
        // No toast reports the failed check.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
