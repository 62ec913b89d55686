/*
 * Measures a heart rate from generated camera frames fed to the measuring fragment opened from the
 * picker. feed reads the fragment's private camera, shrinks its preview to 8 by 8, and passes each
 * frame to the preview callback while moving the system clock on by 33 ms. The fragment therefore
 * sees both the brightness and the timing of the pulse. Dark frames must start nothing and upload
 * nothing. Bright frames at 75 per minute must open the details screen, upload one heart-rate
 * check-in near 75 and leave one row in the local database.
 */
package com.tellalio.android.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.main_menu.SelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateFragmentTest {

    private static final int SIZE = 8;

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The measuring screen, opened from the picker's heart-rate row.
     */
    static Activity openFromThePicker() throws Exception {
        Activity select = AppHost.show(new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class));
        ((ViewGroup) select.findViewById(R.id.popular_view_group)).getChildAt(4).performClick();
        return AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Shows the camera frames of a fingertip for the seconds, 30 a second, whose red pulses at
     * the rate per minute around the level: a fast rise and a slow fall, swinging by 26 with a
     * noise of up to 1.5.
     */
    public static void feed(Activity screen, int container, double level, double perMinute, int seconds) throws Exception {
        InstantHeartRateFragment fragment = (InstantHeartRateFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(container);
        // The camera is read from its private field by reflection, because invokePreviewCallback
        // acts on the callback of that same instance.
        Field field = InstantHeartRateFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(fragment);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        // Seeded with 3 so that every run produces the same noise.
        java.util.Random noise = new java.util.Random(3);
        // At 33 ms per frame, 12 seconds gives 364 frames, from t = 0 to t = 11979.
        for (int t = 0; t < seconds * 1000; t += 33) {
            // Phase is the fraction of the current beat; at 75 per minute a beat lasts 800 ms, so
            // t = 400 gives phase 0.5.
            double phase = perMinute * t / 60000 % 1;
            // Rises from -1 to 1 over the first fifth of a beat and falls back over the rest;
            // phase 0.5 gives 2 × 0.5 / 0.8 − 1 = 0.25.
            double pulse = 2 * (phase < 0.2 ? phase / 0.2 : (1 - phase) / 0.8) - 1;
            // Scaling by 13 spreads the red over 26 around the level, and the noise adds between
            // -1.5 and 1.5; level 200 with pulse 0.25 gives about 203.25.
            double red = level + 13 * pulse + 3 * (noise.nextDouble() - 0.5);
            // An 8 by 8 preview gives 96 bytes: the first 64 carry the brightness derived from the
            // red value, and the remaining 32 are all 128, so only the first part varies.
            byte[] frame = new byte[SIZE * SIZE * 3 / 2];
            java.util.Arrays.fill(frame, 0, SIZE * SIZE, (byte) (16 + red / 1.164));
            java.util.Arrays.fill(frame, SIZE * SIZE, frame.length, (byte) 128);
            shadowOf(camera).invokePreviewCallback(frame);
            ShadowSystemClock.advanceBy(Duration.ofMillis(33));
        }
        AppHost.settle();
    }

    private static List<CheckIn> uploadedHeartRates() throws Exception {
        List<CheckIn> all = API.getInstance().callRequest(new CheckInsDownloadRequest());
        // Keeps only check-ins of type heartrate; removeIf changes the downloaded list in place.
        all.removeIf(checkIn -> !"heartrate".equals(checkIn.getType()));
        return all;
    }

    @Test
    public void pulsingFramesGiveTheirRateStoredAndOpenedAndDarkOnesNothing() throws Exception {
        Activity measure = openFromThePicker();
        assertTrue(measure instanceof HeartRateResolverActivity);
        feed(measure, R.id.activity_with_fragment_container, 30, 75, 12);
        // Frames at level 30 start no screen and upload nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, uploadedHeartRates().size());

        feed(measure, R.id.activity_with_fragment_container, 200, 75, 12);
        Activity details = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(details instanceof CheckinDetailActivity);
        assertTrue(measure.isFinishing());
        List<CheckIn> uploaded = uploadedHeartRates();
        assertEquals(1, uploaded.size());
        assertEquals(75, uploaded.get(0).getValue(), 1);
        // The details text must show the uploaded value rounded and followed by ".0 bpm", as in
        // "Value\n75.0 bpm"; the whole screen text serves as the assertion's message.
        assertTrue(AppHost.screenText(details), AppHost.screenText(details).contains("Value\n" + Math.round(uploaded.get(0).getValue()) + ".0 bpm"));
        assertEquals(1, new CheckInsDatabase().queryByProperty("type", "heartrate").getCount());
    }
}
