/*
 * Exercises the calorie settings screen under Robolectric along two paths. In the first, the
 * general settings screen opens it for a result, and the test hands that result back by hand. The
 * test then checks that the parent shows the new height and saves the edits once it navigates up.
 * In the second, the screen is opened on its own and must save the build itself when backed out.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.BodyType;
import com.tellalio.android.argus.api.request.UserProfileRequest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaloriesSettingsActivityTest {

    @Test
    public void handsTheEditedProfileBackToTheGeneralSettingsAndSavesItWhenOpenedAlone() throws Exception {
        AppHost.signUp();
        GeneralSettingsActivity general = (GeneralSettingsActivity) AppHost.show(
                new Intent(RuntimeEnvironment.getApplication(), GeneralSettingsActivity.class));
        general.findViewById(R.id.action_setup_calories).performClick();
        // The parent is paused before the child is created, as when it leaves the foreground, so
        // the resume after the result arrives runs the same path a real return would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(general);
        ShadowActivity.IntentForResult request = shadowOf(general).getNextStartedActivityForResult();
        // The child is built from the exact intent the parent started, so it sees the parent's
        // extras and its result answers that request.
        Activity calories = Robolectric.buildActivity(CaloriesSettingsActivity.class, request.intent).setup().get();
        AppHost.settle();
        ((Spinner) GeneralSettingsActivityTest.row(calories.getWindow().getDecorView(), "Build")
                .findViewById(R.id.option_spinner)).setSelection(1);
        GeneralSettingsActivityTest.row(calories.getWindow().getDecorView(), "Height").performClick();
        // The metric height picker takes whole centimetres; the backend keeps metres, so the 150
        // picked here is read back as 1.5.
        GeneralSettingsActivityTest.pickNumber(150);
        calories.onBackPressed();
        // Activities built separately are not linked by Robolectric, so the child's result code
        // and intent are delivered to the parent explicitly.
        shadowOf(general).receiveResult(request.intent, shadowOf(calories).getResultCode(), shadowOf(calories).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(general);
        AppHost.settle();
        assertEquals("150 cm", GeneralSettingsActivityTest.value(GeneralSettingsActivityTest.row(general.getWindow().getDecorView(), "Height")));
        GeneralSettingsActivityTest.navigateUp(general);
        // The spinner index 1 chosen above is stored as ATHLETIC, and it reaches the backend only
        // after the parent navigates up.
        assertEquals(BodyType.ATHLETIC, API.getInstance().callRequest(new UserProfileRequest()).getBodyType());
        assertEquals(1.5, API.getInstance().callRequest(new UserProfileRequest()).getHeight(), 0.001);

        // With no parent waiting for a result, backing out of this screen has to save the profile;
        // spinner index 0 is stored as REGULAR.
        Activity fromHome = AppHost.show(new Intent(RuntimeEnvironment.getApplication(), CaloriesSettingsActivity.class));
        ((Spinner) GeneralSettingsActivityTest.row(fromHome.getWindow().getDecorView(), "Build")
                .findViewById(R.id.option_spinner)).setSelection(0);
        AppHost.settle();
        fromHome.onBackPressed();
        AppHost.settle();
        assertEquals(BodyType.REGULAR, API.getInstance().callRequest(new UserProfileRequest()).getBodyType());
    }
}
