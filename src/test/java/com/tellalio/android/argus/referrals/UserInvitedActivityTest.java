/*
 * A Robolectric test checks the welcome flow for a user who installed through an invite. The
 * install parameters name the inviter, and a new sign-up then shows UserInvitedActivity, whose
 * premium button leads on to MainActivity. The inviter ends up with one referral credit.
 */
package com.tellalio.android.argus.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;

import io.branch.referral.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UserInvitedActivityTest {

    @Test
    public void welcomesAUserWhoCameThroughAnInviteOnceAndCreditsTheInviter() throws Exception {
        AppHost.startBackend();
        Session inviter = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        // the device was installed from the inviter's link
        PrefHelper branch = PrefHelper.getInstance(RuntimeEnvironment.getApplication());
        // The JSON carries the inviter's id under user_id, and the new account is credited to that
        // id.
        branch.setInstallParams("{\"user_id\":\"" + inviter.getUserId() + "\"}");
        try {
            // The launched activity is the login screen here, and the new user signs up on it.
            Activity login = AppHost.launch();
            ((EditText) login.findViewById(R.id.email)).setText(UUID.randomUUID() + "@mail.example");
            ((EditText) login.findViewById(R.id.password)).setText("secret");
            login.findViewById(R.id.sign_up).performClick();
            AppHost.settle();
            Activity welcome = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(welcome instanceof UserInvitedActivity);
            welcome.findViewById(R.id.getPremiumView).performClick();
            assertTrue(welcome.isFinishing());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            // After the welcome, the referral screen is not due again.
            assertTrue(!ReferralsManager.shouldShowReferralScreen());
        } finally {
            // Reset in finally so that later tests do not start with these install parameters.
            branch.setInstallParams(PrefHelper.NO_STRING_VALUE);
        }
        SessionController.setDefaultSession(inviter);
        // Switching the default session to the inviter makes the credits query read the inviter's
        // balance; one invited friend gives 1.
        assertEquals(1, ApiFactory.getReferralsAPI().getAvailableCredits().blockingFirst().credits);
    }
}
