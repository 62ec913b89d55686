/*
 * Robolectric tests cover PermissionsHandler, which asks for one permission or a preset group from
 * an activity and then runs a granted or a not-granted callback. Each request goes through
 * Dexter's prompt, which AppHost.answerPrompt answers. A denial then starts a DialogActivity whose
 * message and buttons depend on whether the denial is permanent, and a rationale dialog can come
 * before the prompt. The mOutcomes list records which callback ran, in order.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.karumi.dexter.DexterActivity;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import junit.framework.AssertionFailedError;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHandlerTest {

    /**
     * Filled by the two callbacks that request() passes; tests remove or clear entries after each
     * check so that the next check starts from an empty list.
     */
    private final List<String> mOutcomes = new ArrayList<>();
    private Activity mActivity;

    @Before
    public void openAScreen() throws Exception {
        AppHost.resetDexter();
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Asks for one permission through a new handler on mActivity, then settles pending work before
     * the caller answers the prompt or checks the outcome.
     */
    private void request(Permission permission) {
        PermissionsHandler.withContextOf(mActivity).tryToObtain(permission,
                () -> mOutcomes.add("granted"), () -> mOutcomes.add("not granted"));
        AppHost.settle();
    }

    /**
     * The system prompt that Dexter's activity shows: the user answers it for every permission.
     */
    private static AlertDialog deniedDialog() throws Exception {
        // Consumes and shows the next started activity; the denial dialog is expected to belong to
        // a DialogActivity.
        Activity dialogActivity = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dialogActivity instanceof DialogActivity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void runsTheRightCallbackForGrantedAndDeniedPermissions() throws Exception {
        // The camera is already granted on the shadow application, so this request reports granted
        // without any prompt being answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request(Permission.CAMERA);
        assertEquals("granted", mOutcomes.remove(0));

        request(Permission.ACCESS_FINE_LOCATION);
        AppHost.answerPrompt(true, false, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("granted", mOutcomes.remove(0));

        // Two requests are made in a row. After the BODY_SENSORS answer exactly one outcome is
        // recorded, so the GET_ACCOUNTS request made while the first prompt was open has added
        // nothing by then.
        request(Permission.BODY_SENSORS);
        request(Permission.GET_ACCOUNTS);
        AppHost.answerPrompt(false, false, Manifest.permission.BODY_SENSORS);
        assertEquals("[not granted]", mOutcomes.toString());
        mOutcomes.clear();
        AlertDialog denied = deniedDialog();
        assertEquals(mActivity.getString(R.string.permission_denied_message), shadowOf(denied).getMessage().toString());
        // A plain denial offers no neutral button; the permanent denial below does.
        assertFalse(denied.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());

        request(Permission.GET_ACCOUNTS);
        // Answered with the flags that the assertions below pair with a permanent denial: the
        // message changes, and the neutral button opens this app's details page in system settings
        // through a package: URI.
        AppHost.answerPrompt(false, true, Manifest.permission.GET_ACCOUNTS);
        assertEquals("not granted", mOutcomes.remove(0));
        AlertDialog permanentlyDenied = deniedDialog();
        assertEquals(mActivity.getString(R.string.permission_permanently_denied_message), shadowOf(permanentlyDenied).getMessage().toString());
        permanentlyDenied.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());
    }

    @Test
    public void asksForASetOfPermissionsAtOnce() throws Exception {
        PermissionsHandler.withContextOf(mActivity).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                () -> mOutcomes.add("granted"), () -> mOutcomes.add("not granted"));
        AppHost.settle();
        // Both storage permissions are answered in a single prompt, and one granted outcome
        // follows for the whole preset.
        AppHost.answerPrompt(true, false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("[granted]", mOutcomes.toString());
        assertTrue(PermissionsHandler.withContextOf(mActivity).hasPermissionsAlready(Permissions.Preset.EXTERNAL_STORAGE));
        // Passing FIT_DATA with a null second argument to the four-argument tryToObtain is
        // expected to fail with AssertionFailedError.
        assertThrows(AssertionFailedError.class, () -> PermissionsHandler.withContextOf(mActivity)
                .tryToObtain(Permissions.Preset.FIT_DATA, null, IfGrantedThen.DO_NOTHING, IfNotGrantedThen.DO_NOTHING));
    }

    @Test
    public void explainsFirstAndEndsTheRequestWhenTheUserSaysNo() throws Exception {
        // With a rationale due for the camera, Dexter's activity shows the camera rationale dialog
        // once it is built from the queued Intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        request(Permission.CAMERA);
        Robolectric.buildActivity(DexterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppHost.settle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.permission_rationale_camera), shadowOf(rationale).getMessage().toString());
        // Declining the rationale ends the request as not granted and then starts a
        // DialogActivity.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals("[not granted]", mOutcomes.toString());
        assertEquals(DialogActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
