/*
 * A Robolectric test opens SendReferralActivity with referral settings served by the backend.
 * Logged out, the screen shows the remote title, subtitle, colour and an image, and its premium
 * button asks the user to log in. Logged in, with the backend colour edited, the button reports
 * that no referral link could be made.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SendReferralActivityTest {

    /**
     * The invite screen, with the app settings as the backend has them now.
     */
    private static Activity open() {
        // Clearing these preferences before each sync lets every open pick up the settings the
        // backend holds at that moment, which the second open depends on.
        RuntimeEnvironment.getApplication().getSharedPreferences("AZB", 0).edit().clear().commit();
        AZB.syncAppSettingsIfNeeded(() -> { });
        AppHost.settle();
        Activity invite = Robolectric.buildActivity(SendReferralActivity.class).setup().get();
        AppHost.settle();
        return invite;
    }

    /**
     * The main view's background is expected to be a ColorDrawable; its colour comes back as an
     * ARGB int.
     */
    private static int background(Activity invite) {
        return ((ColorDrawable) invite.findViewById(R.id.mainView).getBackground()).getColor();
    }

    @Test
    public void showsTheRemoteInviteAsksToLogInAndSaysWhenNoLinkCanBeMade() throws Exception {
        AppHost.startBackend();
        Activity invite = open();
        assertEquals("INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM", ((TextView) invite.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) invite.findViewById(R.id.subtitle)).getText().toString().startsWith("Each friend who signs up"));
        assertEquals(Color.parseColor("#3949AB"), background(invite));
        // The image loads asynchronously, so the loop runs up to 100 rounds. Each round sleeps 50
        // ms of real time, advances the clock by 250 ms and settles, and the loop stops once a
        // drawable is set.
        for (int i = 0; i < 100 && ((ImageView) invite.findViewById(R.id.imageview)).getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(250));
            AppHost.settle();
        }
        assertTrue(((ImageView) invite.findViewById(R.id.imageview)).getDrawable() != null);

        invite.findViewById(R.id.getPremiumView).performClick();
        AlertDialog logIn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(invite.getString(R.string.invite_activate_text), ((TextView) logIn.findViewById(android.R.id.message)).getText().toString());
        logIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());

        AppHost.signUp();
        // The backend's referralSettings node is edited in place, so the change reaches the next
        // settings sync.
        ObjectNode settings = (ObjectNode) BackendServer.start(BuildConfig.API_ADDRESS).appSettings().get("referralSettings");
        // Without the leading #, the colour must still come out on screen as the same #3949AB.
        settings.put("backGroundColor", "3949AB");
        try {
            invite = open();
        } finally {
            // Restored in finally, so the shared backend settings hold #3949AB again for later
            // tests.
            settings.put("backGroundColor", "#3949AB");
        }
        assertEquals(Color.parseColor("#3949AB"), background(invite));
        invite.findViewById(R.id.getPremiumView).performClick();
        AppHost.settle();
        // Logged in, the premium button tries to make a link and shows the referral_link_failed
        // toast instead.
        assertEquals(invite.getString(R.string.referral_link_failed), ShadowToast.getTextOfLatestToast());
    }
}
