/*
 * Opens SetupCompleteActivity through its static start and checks its texts. Without a stored
 * profile it shows the default age and gender text. After gender and date of birth are written to
 * the "IHR_Preferences" preferences and the screen is opened again, it shows the personal zone and
 * age texts. The next button finishes the screen and starts MeasurementActivity. Feeding samples
 * to the heart rate fragment then leads to CheckinDetailActivity, whose "extras" bundle carries
 * MEASUREMENT_SETUP as the string "true". Camera permission is granted before anything opens.
 */
package com.tellalio.android.argus.heartrate_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.instantheartrate.InstantHeartRateFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupCompleteActivityTest {

    /**
     * Each call starts a new instance, so the screen reads the preferences as they are at that
     * moment.
     */
    private static Activity open() throws Exception {
        SetupCompleteActivity.start(RuntimeEnvironment.getApplication());
        return AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredAgeAndGenderThenMeasuresAndOpensTheDetails() throws Exception {
        AppHost.signUp();
        // Camera permission is granted up front, so the measurement screen opened later runs with
        // it already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity setup = open();
        assertEquals(setup.getString(R.string.age_gender_text), text(setup, R.id.agegenderText));
        // commit writes synchronously, so the values are stored before the screen is opened again.
        RuntimeEnvironment.getApplication().getSharedPreferences("IHR_Preferences", 0).edit()
                .putString("genderValue", "female").putString("dateOfBirthValue", "1990-05-01").commit();
        setup = open();
        assertEquals(setup.getString(R.string.heart_rate_zone_personal_text), text(setup, R.id.heartzoneText));
        assertEquals(setup.getString(R.string.age_gender_personal_text), text(setup, R.id.agegenderText));

        setup.findViewById(R.id.nextBtnView).performClick();
        assertTrue(setup.isFinishing());
        Activity measure = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(measure instanceof MeasurementActivity);
        // The measurement fragment lives in activity_with_fragment_container; the shared helper
        // drives it with the given values until the details screen is started.
        InstantHeartRateFragmentTest.feed(measure, R.id.activity_with_fragment_container, 200, 60, 12);
        Activity details = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(details instanceof CheckinDetailActivity);
        // The flag is a String "true" inside the "extras" bundle, not a boolean extra.
        assertEquals("true", details.getIntent().getBundleExtra("extras").getString(MeasurementActivity.MEASUREMENT_SETUP));
    }
}
