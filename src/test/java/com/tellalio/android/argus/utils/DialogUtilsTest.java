/*
 * Checks two dialog helpers on a bare AppCompat activity. The first is an alert whose button runs
 * a supplied action and then closes. The second is a progress dialog kept in the static
 * mProgressDialog field, which showDialog reuses and clearDialog dismisses and nulls.
 */
package com.tellalio.android.argus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.tellalio.android.argus.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void runsTheAlertsActionOnOkAndShowsOneProgressDialog() {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        List<String> ran = new ArrayList<>();
        // The action only records that it ran; the assertion below expects exactly one entry after
        // the negative-position button is clicked and the looper has settled.
        DialogUtils.showAlertDialog("Upload failed", "Try again", activity, () -> ran.add("action"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals("[action]", ran.toString());
        assertFalse(alert.isShowing());

        DialogUtils.showDialog(activity);
        ProgressDialog progress = DialogUtils.mProgressDialog;
        assertTrue(progress.isShowing());
        // Calling showDialog again while the dialog is showing keeps the same instance, which is
        // checked by reference.
        DialogUtils.showDialog(activity);
        assertTrue(progress == DialogUtils.mProgressDialog);
        // clearDialog leaves the static field null, so the next showDialog starts fresh.
        DialogUtils.clearDialog();
        assertFalse(progress.isShowing());
        assertNull(DialogUtils.mProgressDialog);
    }
}
