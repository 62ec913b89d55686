/*
 * Checks where the app sends a user who has no session: the launcher and a directly built
 * MainActivity both end on the login screen. MainActivity is built twice, once plainly and once
 * with a LAUNCHED_FROM extra, to show that only the second asks the login screen to show a dialog.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.authentication.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {

    @Test
    public void launcherShowsTheLoginScreenOnAFreshInstall() throws Exception {
        assertEquals(AuthenticationActivity.class, AppHost.launch().getClass());
    }

    @Test
    public void sendsSignedOutUsersToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(AuthenticationActivity.class.getName(), login.getComponent().getClassName());
        // The exact flag set is compared, so the login screen must replace the whole task, and any
        // added or missing flag fails this line.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(login.hasExtra("ShowDialog"));
        AppHost.show(login);
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // Same signed-out path, but with a launch source set; the source must reach the login
        // intent unchanged and turn the dialog on.
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(BaseMainActivity.LAUNCHED_FROM, "widget");
        main = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
        login = shadowOf(main).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("ShowDialog", false));
        assertEquals("widget", login.getStringExtra(BaseMainActivity.LAUNCHED_FROM));
        AppHost.show(login);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
