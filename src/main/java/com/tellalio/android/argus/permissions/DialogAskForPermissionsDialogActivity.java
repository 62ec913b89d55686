/*
 * Asks the user, in a dialog inside its own activity, whether to request fine location access, and
 * on OK hands over to PermissionsHandler to run the system permission request. show starts the
 * activity from the application context, and onCreate builds the dialog at once. Cancel, back, and
 * both outcomes of the request all finish the activity. As in DialogActivity, onStop dismisses the
 * dialog and onRestart shows it again through mDialog.
 */
package com.tellalio.android.argus.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

public final class DialogAskForPermissionsDialogActivity extends AppCompatActivity {

    private static final String LOG_TAG = DialogAskForPermissionsDialogActivity.class.getSimpleName();

    /**
     * Built in onCreate and shared by onStop and onRestart, which hide and reshow it.
     */
    private AlertDialog mDialog;

    public static void show() {
        final Context context = ApplicationContextProvider.getApplicationContext();
        final Intent intent = new Intent(context,
                                         DialogAskForPermissionsDialogActivity.class);
        // The context is not an activity, so the start needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionAskDialog();
    }

    private void showPermissionAskDialog() {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this)
                               .setTitle(getString(R.string.widget_permissions_dialog_title))
                               .setMessage(getString(R.string.widget_permissions_dialog_description));
        // Cancel and back close the dialog and finish this activity.
        mDialog = builder.setNegativeButton(getString(R.string.action_cancel),
                                  (DialogInterface dialog, int which) -> finish())
               .setOnCancelListener(dialog -> finish())
               .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
                   // OK starts the system request and closes this dialog; the activity stays open
                   // until a request callback finishes it.
                   showPermissionSystemDialog();
                   dialog.dismiss();
               })
               .show();
    }

    private void showPermissionSystemDialog() {
        try {
            // The activity itself is passed as the context, and the granted and denied callbacks
            // both finish it, so the screen closes whatever the user picks.
            PermissionsHandler.withContextOf(this)
                              .tryToObtain(Permission.ACCESS_FINE_LOCATION,
                                           () -> finish(),
                                           () -> finish());
        } catch (Throwable t) {
            // Any throwable from the request is logged rather than rethrown.
            Log.e(LOG_TAG, "Error while receiving argus permissions broadcast!", t);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows again the dialog that onStop dismissed.
        mDialog.show();
    }

    @Override
    protected void onStop() {
        // The null check covers a stop that comes before onCreate built the dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onStop();
    }
}
