/*
 * Shows an e-mail and password form and sends a sign-up or log-in request. On a session it stores
 * the session, reports a sign-up to the referrals manager, loads the current profile, and only
 * then opens the invited-user screen or the main screen. Failures become a message under the form,
 * chosen by status code. The two start methods differ only in the extra that asks for an
 * explanatory dialog.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.LogInRequest;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.referrals.ReferralsManager;
import com.tellalio.android.argus.referrals.UserInvitedActivity;
import com.tellalio.android.argus.main_menu.MainActivity;

/**
 * Signs a user up or in with e-mail and password. On success the session is kept, the user's
 * profile fetched and the main screen opened.
 */
public class AuthenticationActivity extends AppCompatActivity {

    /**
     * Intent extra key; a true value makes onCreate show the sign-in-required dialog.
     */
    private static final String SHOW_DIALOG = "ShowDialog";

    public enum Params {
        /** Explains first that the user has to sign in to go on. */
        SHOW_OVERLAY
    }

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mMessageView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Only SHOW_OVERLAY sets the extra to true; null behaves like the one-argument start.
     */
    public static void start(Context context, Params params) {
        context.startActivity(new Intent(context, AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(SHOW_DIALOG, params == Params.SHOW_OVERLAY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mMessageView = findViewById(R.id.message);
        findViewById(R.id.sign_up).setOnClickListener(v -> submit(true));
        findViewById(R.id.log_in).setOnClickListener(v -> submit(false));
        // Checking savedInstanceState keeps the dialog from appearing again when the activity is
        // recreated, e.g. after rotation.
        if (savedInstanceState == null && getIntent().getBooleanExtra(SHOW_DIALOG, false)) {
            new AlertDialog.Builder(this).setMessage(R.string.authentication_required)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private void submit(boolean signUp) {
        // The e-mail is trimmed but the password is not, so spaces in a password are kept, and a
        // password of only spaces passes the empty check.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(R.string.authentication_fields_empty);
            return;
        }
        // Hides the error from an earlier attempt before the new request.
        mMessageView.setVisibility(View.GONE);
        // Sign-up also sends the referring user id held by the referrals manager.
        APIRequest<Session> request = signUp ? new SignUpRequest(email, password, ReferralsManager.getReferringUserId())
                : new LogInRequest(email, password);
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<Session>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<Session> request, Session session) {
                // Stored before the profile is loaded, because the LOGGED profile source asks the
                // backend only when a session exists.
                SessionController.setDefaultSession(session);
                if (signUp) {
                    ReferralsManager.onUserSignedUp(session.getUserId());
                }
                // The NOT_LOGGED fallback always yields a profile, so the listener runs even when
                // the backend profile cannot be read.
                UserProfileRetriever retriever = new UserProfileRetriever();
                retriever.setRetrieveListener(profile -> {
                    // An invited user is welcomed first, once.
                    if (signUp && ReferralsManager.shouldShowReferralScreen()) {
                        UserInvitedActivity.start(AuthenticationActivity.this);
                    } else {
                        // Clearing the task removes this screen and everything under it, so back
                        // does not return to sign-in.
                        startActivity(new Intent(AuthenticationActivity.this, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    finish();
                });
                retriever.retrieveCurrentProfile();
            }

            @Override
            public void onAPIRequestFailure(APIRequest<Session> request, APIException exception) {
                // 401 means wrong credentials and 409 means the e-mail is already taken; every
                // other code is shown as no connection.
                switch (exception.getStatusCode()) {
                    case 401:
                        showMessage(R.string.authentication_wrong_password);
                        break;
                    case 409:
                        showMessage(R.string.authentication_email_taken);
                        break;
                    default:
                        showMessage(R.string.authentication_no_connection);
                }
            }
        });
    }

    /**
     * Shows the message below the form; submit hides it again on the next valid attempt.
     */
    private void showMessage(int messageId) {
        mMessageView.setText(messageId);
        mMessageView.setVisibility(View.VISIBLE);
    }
}
