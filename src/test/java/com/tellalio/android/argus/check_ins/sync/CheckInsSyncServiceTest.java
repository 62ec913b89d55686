/*
 * Tests the check-in sync service through a bound connection, filling the service field before
 * each test. Check-ins are built with a type, timestamp and value, inserted through the service,
 * and read back through its type, property and asynchronous queries after the queued work settles.
 * Other tests check upload of check-ins saved before sign-in, with a notification while they wait,
 * the clearing of local data on sign-out and its download on sign-in, and the day's calories
 * check-in helper.
 */
package com.tellalio.android.argus.check_ins.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CheckInsSyncServiceTest {

    /**
     * Milliseconds in one hour, used to place check-ins 6, 8, 30 and 50 hours back.
     */
    private static final long HOUR = 3600000L;
    private CheckInsSyncService mService;

    @Before
    public void bindTheService() throws Exception {
        AppHost.startBackend();
        AppHost.bindServices();
        // The ready listener stores the bound service; the assertion fails the setup if binding
        // did not complete after settling.
        CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(RuntimeEnvironment.getApplication());
        helper.setOnServiceReadyListener(service -> mService = service);
        helper.bindService();
        AppHost.settle();
        assertNotNull(mService);
    }

    private static CheckIn checkIn(String type, long timestamp, double value) {
        CheckIn checkIn = CheckIn.create(type, null);
        checkIn.setProperty("timestamp", timestamp);
        checkIn.setProperty("value", value);
        return checkIn;
    }

    private static List<Long> timestamps(CheckInsCursor cursor) {
        List<Long> timestamps = new ArrayList<>();
        // Timestamps are returned in cursor order, so the assertions also check sort order; the
        // cursor is closed after reading.
        for (int i = 0; i < cursor.getCount(); i++) {
            timestamps.add(cursor.getObjectAtPosition(i).getTimeStamp());
        }
        cursor.close();
        return timestamps;
    }

    /**
     * Fails unless the cursor holds exactly one check-in, then closes it.
     */
    private static ICheckIn only(CheckInsCursor cursor) {
        assertEquals(1, cursor.getCount());
        ICheckIn checkIn = cursor.getObjectAtPosition(0);
        cursor.close();
        return checkIn;
    }

    @Test
    public void storesCheckInsAndAnswersQueries() {
        long now = System.currentTimeMillis();
        mService.insertCheckIns(Arrays.asList(checkIn("weight", now - 50 * HOUR, 71.5),
                checkIn("sleepreport", now - 30 * HOUR, 80), checkIn("sleepreport", now - 6 * HOUR, 90)));
        AppHost.settle();

        // With a lower bound of 24 hours ago only the night from 6 hours ago is returned; without
        // a bound both nights come back, newest first.
        assertEquals(Arrays.asList(now - 6 * HOUR), timestamps(mService.queryCheckInsByType("sleepreport", null, now - 24 * HOUR)));
        assertEquals(Arrays.asList(now - 6 * HOUR, now - 30 * HOUR), timestamps(mService.queryCheckInsByType("sleepreport", null, null)));
        assertEquals(Arrays.asList(now - 50 * HOUR), timestamps(mService.queryCheckInsByProperty("type", "weight")));
        // A type with no stored check-ins gives an empty list, not an error.
        assertEquals(new ArrayList<Long>(), timestamps(mService.queryCheckInsByType("steps", null, null)));

        List<CheckInsCursor> answers = new ArrayList<>();
        // Both asynchronous queries deliver through callbacks, so their lists are read only after
        // settling.
        mService.queryCheckInsByPropertyAsynchronously("value", 90.0, answers::add);
        List<SortedSet<ActivityPriority>> priorities = new ArrayList<>();
        mService.queryForLatestActivityPrioritiesAsynchronously(priorities::add);
        AppHost.settle();
        // The value query with 90.0 matches only the night from 6 hours ago.
        assertEquals(Arrays.asList(now - 6 * HOUR), timestamps(answers.get(0)));
        Iterator<ActivityPriority> latest = priorities.get(0).iterator();
        // sleepreport, whose newest check-in is 6 hours old, comes before weight, whose only one
        // is 50 hours old.
        assertEquals("sleepreport", latest.next().getType());
        assertEquals("weight", latest.next().getType());
    }

    @Test
    public void uploadsWhatWaitsOnceSignedInAndDownloadsTheUsersOwn() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        CheckIn night = checkIn("sleepreport", System.currentTimeMillis() - 8 * HOUR, 85);
        night.setProperty("note", "slept well");
        // The insert goes through the AIDL stub returned by onBind, as a remote client would call
        // it.
        ICheckInsSyncService.Stub.asInterface(mService.onBind(null)).insertCheckIn(night);
        AppHost.settle();
        // With no session the night waits for upload and notification 1001 is posted.
        assertNotNull(shadowOf(notifications).getNotification(1001));

        Session session = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        SessionController.setDefaultSession(session);
        AppHost.settle();
        // Setting a session uploads the waiting night, removes the notification and gives the
        // local row an id.
        assertNull(shadowOf(notifications).getNotification(1001));
        ICheckIn uploaded = only(mService.queryCheckInsByProperty("remoteid", night.getRemoteId()));
        assertNotNull(uploaded.getId());

        // Signing out removes the user's sleep reports locally; signing in again downloads the
        // same check-in with its id and note.
        SessionController.setDefaultSession(null);
        AppHost.settle();
        assertEquals(new ArrayList<Long>(), timestamps(mService.queryCheckInsByType("sleepreport", null, null)));
        SessionController.setDefaultSession(session);
        AppHost.settle();
        ICheckIn downloaded = only(mService.queryCheckInsByType("sleepreport", null, null));
        assertEquals(uploaded.getId(), downloaded.getId());
        assertEquals("slept well", downloaded.getPrimaryValues().get("note"));
    }

    private CheckIn calories(long day) {
        List<CheckIn> found = new ArrayList<>();
        // The helper's observable is subscribed and settled, and its first item is returned, so
        // callers see one check-in per day.
        CheckinServiceHelper.getCaloriesCheckin(mService, day).subscribe(found::add);
        AppHost.settle();
        return found.get(0);
    }

    @Test
    public void givesTheDaysCaloriesCheckInOrANewOne() {
        long now = System.currentTimeMillis();
        CheckIn created = calories(now);
        assertEquals("consumedcalories", created.getType());
        // With nothing stored for the day the helper returns a new consumedcalories check-in with
        // no id.
        assertNull(created.getId());

        CheckIn stored = checkIn("consumedcalories", now, 1800);
        mService.insertCheckIns(Arrays.asList(stored));
        AppHost.settle();
        assertEquals(stored.getRemoteId(), calories(now).getRemoteId());
        // Once stored, the same day returns that check-in with its value of 1800, while a day
        // earlier still gets a different one.
        assertEquals(1800.0, calories(now).getPrimaryValues().get("value"));
        assertNotEquals(stored.getRemoteId(), calories(now - 24 * HOUR).getRemoteId());
    }
}
