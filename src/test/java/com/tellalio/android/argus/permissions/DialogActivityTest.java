/*
 * Robolectric tests drive the two permission dialog screens. Each screen is started through its
 * static show method, the Intent it queued is read back from the application's list of started
 * activities, and the screen is built from that Intent. The first test checks a plain message
 * dialog. The second walks four fresh instances of the location-asking screen through cancel,
 * back, stop and OK.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.karumi.dexter.DexterActivity;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * Returns and consumes the oldest Intent started on the application, so each call sees the
     * next screen in start order.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsAMessageUntilOk() throws Exception {
        DialogActivity.show(R.string.permission_denied_title, R.string.permission_denied_message);
        Activity activity = AppHost.show(nextScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_denied_title), shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so the user leaves it through OK, and clicking OK must
        // finish the host activity.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForLocationOnOkClosesOnCancelAndDismissesItsDialogWhenStopped() throws Exception {
        AppHost.resetDexter();
        DialogAskForPermissionsDialogActivity.show();
        ActivityController<DialogAskForPermissionsDialogActivity> controller =
                Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class, nextScreen()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());

        // Later cases build fresh instances from an empty Intent instead of going through show();
        // each one still shows its own dialog, which is read back as the latest one.
        controller = Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class, new Intent()).setup();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppHost.settle();
        assertTrue(controller.get().isFinishing());

        controller = Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class, new Intent()).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Stopping the activity must dismiss its dialog even though nobody answered it.
        controller.stop();
        assertFalse(dialog.isShowing());

        controller = Robolectric.buildActivity(DialogAskForPermissionsDialogActivity.class, new Intent()).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // OK hands over to Dexter, whose activity is the next one started on the application.
        Intent prompt = nextScreen();
        assertEquals(DexterActivity.class.getName(), prompt.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is recorded on the shadow application first and then reported to Dexter's
        // activity; 0 in the results array is PackageManager.PERMISSION_GRANTED, and the asking
        // screen finishes once that answer reaches it.
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        AppHost.settle();
        assertTrue(controller.get().isFinishing());
    }
}
