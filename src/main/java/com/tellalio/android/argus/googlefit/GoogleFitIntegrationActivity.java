/*
 * Shows the Google Fit connection screen and leaves the decisions to a
 * GoogleFitIntegrationPresenterImpl created in onCreate. Button taps and lifecycle calls go to the
 * presenter, which answers through the view methods: it sets the status text, shows or hides the
 * two buttons and raises error toasts. The account picker's result comes back through
 * onActivityResult, which either retries the connection or reports an authorization failure.
 */
package com.tellalio.android.argus.googlefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ToastUtils;

/**
 * The Google Fit screen: whether the app is connected, and the button that connects or
 * disconnects it.
 */
public class GoogleFitIntegrationActivity extends AppCompatActivity implements GoogleFitIntegrationContract.View {

    /**
     * Names the extra that holds the calling screen's name; start writes it and onCreate reads it.
     */
    private static final String EXTRA_SCREEN_FROM = "screenFrom";

    private GoogleFitIntegrationContract.Presenter mPresenter;

    /**
     * Opens the screen, naming the screen it was opened from.
     */
    public static void start(Context context, String screenFrom) {
        context.startActivity(new Intent(context, GoogleFitIntegrationActivity.class).putExtra(EXTRA_SCREEN_FROM, screenFrom));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_fit_integration);
        // The presenter must exist before the click listeners can fire and before
        // onCreate(screenFrom) is called on it. It is given this activity for both constructor
        // arguments.
        mPresenter = new GoogleFitIntegrationPresenterImpl(this, this);
        findViewById(R.id.google_fit_connect).setOnClickListener(v -> mPresenter.onConnectionRequest());
        findViewById(R.id.google_fit_disconnect).setOnClickListener(v -> mPresenter.onDisconnectRequest());
        mPresenter.onCreate(getIntent().getStringExtra(EXTRA_SCREEN_FROM));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own onDestroy runs.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Connects again once the user has picked a Google account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the account-picker request code is handled here. A cancelled or failed pick shows
        // the authorization error instead of retrying.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == RESULT_OK) {
                mPresenter.onConnectionRequest();
            } else {
                showAuthorizationError();
            }
        }
    }

    @Override
    public void setConnectionStatus(int status) {
        ((TextView) findViewById(R.id.google_fit_status)).setText(status == 0
                ? R.string.google_fit_connected : R.string.google_fit_disconnected);
    }

    @Override
    public void setConnectionButtonVisible(boolean visible) {
        findViewById(R.id.google_fit_connect).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDisconnectButtonVisible(boolean visible) {
        findViewById(R.id.google_fit_disconnect).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGoogleFitError() {
        ToastUtils.makeErrorToast(this, getText(R.string.google_fit_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAuthorizationError() {
        ToastUtils.makeErrorToast(this, getText(R.string.google_fit_authorization_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showOfflineError() {
        ToastUtils.makeErrorToast(this, getText(R.string.authentication_no_connection), Toast.LENGTH_LONG).show();
    }
}
