/*
 * Shows a single message dialog inside its own activity, so code holding only the application
 * context can still put a titled message on screen. The static show methods pack string resource
 * ids and a settings flag into the launching intent's extras. onCreate reads them back with the
 * same keys and builds a dialog that cannot be cancelled. OK finishes the activity, and the
 * optional Settings button finishes it and opens this app's system details page. onStop dismisses
 * the dialog and onRestart shows it again, so mDialog is the state those lifecycle callbacks
 * share.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * Has a goal to show important simple messages to user via dialogs.
 */
public final class DialogActivity extends AppCompatActivity {

    /**
     * These extra keys are shared by show and onCreate, so a key changed in only one place loses
     * its value and onCreate falls back to its default.
     */
    private static final String SHOW_SETTINGS_KEY = "show settings";
    private static final String TITLE_ID_KEY = "title";
    private static final String MESSAGE_ID_KEY = "message";

    /**
     * Set by showDialog during onCreate and reused by onStop and onRestart to hide and reshow the
     * same dialog.
     */
    private AlertDialog mDialog;

    public static void show(@StringRes int titleId,
                            @StringRes int messageId) {
        // Shows a plain message with only the OK button.
        show(titleId, messageId, false);
    }

    public static void show(@StringRes int titleId,
                            @StringRes int messageId,
                            boolean showSettingsLink) {
        final Bundle bundledParams = new Bundle();
        bundledParams.putInt(TITLE_ID_KEY, titleId);
        bundledParams.putInt(MESSAGE_ID_KEY, messageId);
        bundledParams.putBoolean(SHOW_SETTINGS_KEY, showSettingsLink);
        // The application context is not an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK
        // below; the platform refuses such a start without it.
        final Context context = ApplicationContextProvider.getApplicationContext();
        final Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtras(bundledParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final int titleId = intent.getIntExtra(TITLE_ID_KEY, 0);
        final int messageId = intent.getIntExtra(MESSAGE_ID_KEY, 0);
        final boolean showSettingsLink = intent.getBooleanExtra(SHOW_SETTINGS_KEY, false);
        // Both ids are resolved to text here, and showSettingsLink decides whether a neutral
        // Settings button is added.
        showDialog(getString(titleId), getString(messageId), showSettingsLink);
    }

    private void showDialog(String title, String message, boolean showSettingsLink) {
        // With setCancelable(false), back presses and outside taps are ignored, so the only ways
        // out are the buttons, and each of them ends the activity.
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this)
                               .setTitle(title)
                               .setMessage(message)
                               .setCancelable(false);
        if (showSettingsLink) {
            // The dialog is dismissed before leaving, and goToApplicationSettings finishes the
            // activity itself.
            builder.setNeutralButton(getString(R.string.settings), (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                goToApplicationSettings();
            });
        }
        // OK dismisses the dialog and finishes, so nothing is left behind once the message is
        // read.
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            finish();
        });
        mDialog = builder.show();
    }

    private void goToApplicationSettings() {
        // Finishing first means that coming back from the settings screen does not bring this
        // dialog back.
        finish();
        // A package: URI built from this app's package name makes the details action open this
        // app's page rather than another's.
        final Uri settingsUri = Uri.parse("package:" + getPackageName());
        final Intent applicationSettings =
                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                           settingsUri);
        applicationSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK opens settings in its own task, apart from this finishing activity.
        applicationSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(applicationSettings);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows again the dialog that onStop dismissed.
        mDialog.show();
    }

    @Override
    protected void onStop() {
        // The null check covers a stop that comes before the dialog was built.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onStop();
    }
}
