/*
 * Before each test, the permission state AppHost keeps for Dexter is reset and a Google-type
 * account is added to the shadow AccountManager. The first test reaches the Google Fit screen
 * through the devices deep link and the devices screen, then presses connect twice. On the first
 * attempt the prompt is answered so that an authorization error toast appears and the status stays
 * "Not connected". On the second attempt it is answered so that the status becomes "Connected" and
 * the connect button is hidden. Disconnect is then read back with no settle in between. The second
 * test calls GoogleFitServiceImpl directly: two connection probes subscribed before any settle
 * must each emit true, and storePulse must then record a heart-rate data set whose point covers
 * the ten seconds before the given time.
 */
package com.tellalio.android.argus.googlefit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitIntegrationActivityTest {

    @Before
    public void addAGoogleAccount() throws Exception {
        // Runs before the account is added, so permission answers from an earlier test do not
        // carry into this one.
        AppHost.resetDexter();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("sleeper@gmail.example", "com.google"));
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.google_fit_status)).getText().toString();
    }

    @Test
    public void connectsAfterTheFitnessPermissionAndDisconnectsAtOnce() throws Exception {
        // The launcher only starts an activity; the started intent is then taken from the
        // application shadow and shown.
        ParseDeepLinkActivity.launchDeepLinkActivity(RuntimeEnvironment.getApplication(), DeepLinkUtils.URI_DEVICES);
        Activity devices = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(DevicesAndApplicationsActivity.class, devices.getClass());
        devices.findViewById(R.id.devices_google_fit).performClick();
        Activity fit = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Not connected", status(fit));

        fit.findViewById(R.id.google_fit_connect).performClick();
        // Both GET_ACCOUNTS and BODY_SENSORS are answered in one prompt call.
        AppHost.answerPrompt(false, true, Manifest.permission.GET_ACCOUNTS, Manifest.permission.BODY_SENSORS);
        assertEquals(fit.getString(R.string.google_fit_authorization_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Not connected", status(fit));
        // The failed attempt starts a screen of its own; showing it takes its intent off the
        // started-activity queue before the second attempt.
        AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        fit.findViewById(R.id.google_fit_connect).performClick();
        AppHost.answerPrompt(true, false, Manifest.permission.GET_ACCOUNTS, Manifest.permission.BODY_SENSORS);
        assertEquals("Connected", status(fit));
        assertEquals(View.GONE, fit.findViewById(R.id.google_fit_connect).getVisibility());

        fit.findViewById(R.id.google_fit_disconnect).performClick();
        // The status is read straight after the click without settling, so disconnecting must
        // update the status synchronously.
        assertEquals("Not connected", status(fit));
    }

    @Test
    public void storesAPulseOverTheTenSecondsBeforeItAfterTwoConnectionProbes() {
        long time = System.currentTimeMillis();
        GoogleFitServiceImpl service = new GoogleFitServiceImpl();
        // Both probes subscribe before the first settle, so both are pending at the same time and
        // each must still receive true.
        TestObserver<Boolean> first = service.connectionAvailable().test();
        TestObserver<Boolean> second = service.connectionAvailable().test();
        AppHost.settle();
        first.assertValue(true);
        second.assertValue(true);
        service.storePulse(72, time, RuntimeEnvironment.getApplication());
        AppHost.settle();
        List<DataSet> history = Fitness.HistoryApi.getHistory();
        // The last data set in the history is taken as the one this storePulse call wrote.
        DataSet pulse = history.get(history.size() - 1);
        assertEquals(DataType.TYPE_HEART_RATE_BPM, pulse.getDataSource().getDataType());
        DataPoint point = pulse.getDataPoints().get(0);
        assertEquals(72f, point.getValue(Field.FIELD_BPM).asFloat(), 0);
        // The point starts 10000 ms before the given time; for a time of 1,000,000 it spans
        // 990,000 to 1,000,000.
        assertEquals(time - 10000, point.getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(time, point.getEndTime(TimeUnit.MILLISECONDS));
    }
}
