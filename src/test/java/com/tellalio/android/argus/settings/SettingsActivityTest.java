/*
 * Tests the entry settings screen for signed-out and signed-in users, and the screen's behaviour
 * when it is destroyed before its requests return. Signed out, opening it ends on the
 * authentication screen. Signed in, it shows the backend profile using the same row helpers as the
 * general settings tests.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Activity open() throws Exception {
        return AppHost.show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    @Test
    public void sendsSignedOutUsersToLogInAndShowsTheProfileToSignedInOnes() throws Exception {
        // Only the backend is started, with no sign-up, so there is no session and the screen
        // redirects; show returns the activity that ends up on screen.
        AppHost.startBackend();
        assertEquals(AuthenticationActivity.class, open().getClass());

        AppHost.signUp();
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        // A height of 1.65 m is stored, which the screen shows as 165 cm.
        profile.setHeight(1.65);
        API.getInstance().callRequest(new UserProfileRequest(profile));
        Activity settings = open();
        assertEquals(SettingsActivity.class, settings.getClass());
        assertEquals(profile.getEmail(), GeneralSettingsActivityTest.value(GeneralSettingsActivityTest.row(settings.getWindow().getDecorView(), "E-mail")));
        assertEquals("165 cm", GeneralSettingsActivityTest.value(GeneralSettingsActivityTest.row(settings.getWindow().getDecorView(), "Height")));
    }

    @Test
    public void aProfileThatArrivesAfterTheScreenIsGoneLeavesTheAppRunning() throws Exception {
        AppHost.signUp();
        // The screen is destroyed while its profile request is still pending; the test passes if
        // the late answer throws nothing and the screen stays destroyed.
        assertTrue(AppHost.destroyBeforeItsRequestsEnd(SettingsActivity.class).isDestroyed());
    }
}
