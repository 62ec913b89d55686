/*
 * Shows the backend addresses, version name, build type and signed-in user id in a single padded
 * text view, built in code with no layout file.
 */
package com.tellalio.android.argus.secret_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The build's settings, for the people who make the app: the backend's addresses, the version
 * and the session.
 */
public class SecretSettingsActivity extends AppCompatActivity {

    public static void start() {
        // The application context is not an activity, so it needs the new-task flag to start one;
        // this lets start be called with no activity at hand.
        Context context = ApplicationContextProvider.getApplicationContext();
        context.startActivity(new Intent(context, SecretSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = SessionController.getDefaultSession();
        TextView text = new TextView(this);
        int padding = getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen);
        text.setPadding(padding, padding, padding, padding);
        // With no session, the user id shows as a dash.
        text.setText(getString(R.string.secret_settings_text, BuildConfig.API_ADDRESS, BuildConfig.TELLALIO_HOME,
                BuildConfig.VERSION_NAME, BuildConfig.BUILD_TYPE, session == null ? "–" : session.getUserId()));
        setContentView(text);
    }
}
