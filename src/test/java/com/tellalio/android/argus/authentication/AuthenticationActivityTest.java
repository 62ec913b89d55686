/*
 * Drives the authentication screen under Robolectric against a backend started before each test.
 * submit fills the email and password fields, presses sign-up or log-in and settles, and message
 * reads the error line only while it is visible. Between steps the tests clear the default
 * session, so the next launch shows the login screen again and the later checks run against the
 * stored account. Each test builds a random email, so accounts left by other tests cannot make the
 * email look taken.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppHost.startBackend();
    }

    /**
     * Returns the same screen it was given, so callers can chain on it; the button id chooses
     * between sign-up and log-in.
     */
    private static Activity submit(Activity screen, String email, String password, int button) throws Exception {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(button).performClick();
        // Settling after the click lets the sign-up or log-in work finish before the caller checks
        // sessions, messages or finishing state.
        AppHost.settle();
        return screen;
    }

    private static String message(Activity screen) {
        TextView message = screen.findViewById(R.id.message);
        // A hidden message counts as null, so a test that expects no error can tell that apart
        // from an empty visible text.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void signsUpLogsInAgainAndRefusesWrongPasswords() throws Exception {
        String email = UUID.randomUUID() + "@mail.example";
        Activity login = AppHost.launch();
        submit(login, email, "secret", R.id.sign_up);
        // A successful sign-up closes the login screen and starts the main menu, which is shown to
        // confirm where the user lands.
        assertTrue(login.isFinishing());
        assertTrue(AppHost.show(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()) instanceof MainActivity);
        assertEquals(email, UserProfileManager.getLoggedUserProfile().getEmail());
        // The user id is kept so the later correct log-in can be checked against the account that
        // sign-up created.
        String userId = SessionController.getDefaultSession().getUserId();

        // Clearing the session also clears the logged profile, as the next assertion checks, which
        // sends the next launch back to the login screen.
        SessionController.setDefaultSession(null);
        assertNull(UserProfileManager.getLoggedUserProfile());
        login = AppHost.launch();
        assertEquals(AuthenticationActivity.class, login.getClass());
        submit(login, email, "wrong", R.id.log_in);
        assertEquals(login.getString(R.string.authentication_wrong_password), message(login));
        // A wrong password leaves no session behind, so the screen stays open for another try.
        assertNull(SessionController.getDefaultSession());

        submit(login, email, "secret", R.id.log_in);
        assertEquals(userId, SessionController.getDefaultSession().getUserId());
        assertEquals(email, UserProfileManager.getLoggedUserProfile().getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void asksForBothFieldsAndRefusesATakenEmail() throws Exception {
        String email = UUID.randomUUID() + "@mail.example";
        Activity login = AppHost.launch();
        // An empty email with a password is enough to get the both-fields message; sign-up is not
        // attempted.
        submit(login, "", "secret", R.id.sign_up);
        assertEquals(login.getString(R.string.authentication_fields_empty), message(login));

        submit(login, email, "secret", R.id.sign_up);
        SessionController.setDefaultSession(null);
        login = AppHost.launch();
        // Signing up again with the same email but a different password is refused as taken and
        // creates no session.
        submit(login, email, "other", R.id.sign_up);
        assertEquals(login.getString(R.string.authentication_email_taken), message(login));
        assertNull(SessionController.getDefaultSession());
    }
}
