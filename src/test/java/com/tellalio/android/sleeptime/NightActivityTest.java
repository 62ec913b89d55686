/*
 * Follows a sleep-tracking night from its start to the stored report. startNight sets the clock
 * fragment's picker, presses start through the main screen's listener, and builds the night screen
 * from the Intent that start launched. sleep feeds one accelerometer reading per simulated minute
 * and advances the system clock. storedNight reads back the single stored sleep report. The tests
 * cover what a start sets up (foreground service, notification, wake-up alarm), a second start
 * that must change nothing, the report written on stop, and ringing, snoozing and ringing again.
 * startNight, sleep and WAKE_UP_HOUR are public because the soundscapes tests reuse them.
 */
package com.tellalio.android.sleeptime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.main_menu.MainActivityOnFragmentClockStartClickListener;
import com.tellalio.android.sleeptime.alarm.AlarmReceiver;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NightActivityTest {

    private static final long MINUTE = 60000L;
    /** Eight hours ahead: no night here reaches its wake-up phase on its own, whatever the hour. */
    public static final int WAKE_UP_HOUR = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 8) % 24;

    /**
     * Sets the clock to the time and starts the night as the main screen does; answers the
     * night screen that opens.
     */
    public static ActivityController<NightActivity> startNight(int hour, int minute, UserProfile profile) throws Exception {
        AppHost.runningService(SleepTimeService.class);
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A bare AppCompatActivity hosts the clock fragment with the main screen's start listener,
        // so the start takes the same path as on the main screen. commitNow attaches the fragment
        // at once, so getView() is non-null below.
        FragmentClock clock = FragmentClock.newInstance();
        clock.setOnFragmentClockStartClickListener(new MainActivityOnFragmentClockStartClickListener(main, profile));
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, clock).commitNow();
        TimePicker picker = clock.getView().findViewById(R.id.clock_time_picker);
        // The picker takes a 24-hour hour; the start click reads the hour and minute back from it.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        clock.getView().findViewById(R.id.clock_start).performClick();
        // Robolectric records started activities without creating them, so the recorded Intent is
        // replayed into a new controller.
        ActivityController<NightActivity> night = Robolectric.buildActivity(NightActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppHost.settle();
        return night;
    }

    /**
     * Lets the minutes pass, the phone lying still but for a turn every quarter of an hour.
     */
    public static void sleep(int minutes) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < minutes; i++) {
            // The phone reads gravity plus 6 on every fifteenth minute (minute 0 included), plus 2
            // on other multiples of three, and plus 0.2 otherwise. For example, minutes 0, 3, 6,
            // 9, 12 and 15 give 6, 2, 2, 2, 2 and 6.
            float movement = i % 15 == 0 ? 6 : i % 3 == 0 ? 2 : 0.2f;
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, SensorManager.STANDARD_GRAVITY + movement}).build());
            // The clock moves one minute and AppHost.settle() runs before the next reading, so
            // each reading follows the work of the previous minute.
            ShadowSystemClock.advanceBy(Duration.ofMillis(MINUTE));
            AppHost.settle();
        }
    }

    /**
     * Delivers the Intent that brings the night screen to the front to the running screen, as
     * its launch mode and flags ask.
     */
    private static void bringToFront(ActivityController<NightActivity> night) {
        // FLAG_ACTIVITY_SINGLE_TOP means the running screen receives the Intent through newIntent
        // instead of a second instance being created; the flag check guards that assumption.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NightActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        night.newIntent(intent);
        AppHost.settle();
    }

    /**
     * Reads the private mPlayer field. The snooze assertions expect it to hold the ringtone player
     * while ringing and to be null after a snooze.
     */
    private static MediaPlayer ringtone(NightActivity night) throws ReflectiveOperationException {
        Field player = NightActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(night);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the report when exactly one is stored and null when none is. With two or more, night
     * is null while the count is not zero, so the assertion fails.
     */
    private static ICheckIn storedNight() {
        CheckInsCursor cursor = new CheckInsDatabase().queryByType("sleepreport", null, null);
        ICheckIn night = cursor.getCount() == 1 ? cursor.getObjectAtPosition(0) : null;
        assertEquals(night == null ? 0 : 1, cursor.getCount());
        cursor.close();
        return night;
    }

    @Test
    public void startsTheNightFromTheClock() throws Exception {
        NightActivity night = startNight(WAKE_UP_HOUR, 45, null).get();
        SleepTimeService service = AppHost.runningService(SleepTimeService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(NightActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The next scheduled alarm must fire at the picked hour and minute, and its PendingIntent
        // must target AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        long wakeUpTime = alarm.getTriggerAtMs();
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.setTimeInMillis(wakeUpTime);
        assertEquals(WAKE_UP_HOUR, wakeUp.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, wakeUp.get(Calendar.MINUTE));
        // WAKE_UP_HOUR wraps modulo 24, so the time may fall on the next calendar day. The alarm
        // must be its next occurrence: after now and at most 86,400,000 ms, one day, ahead.
        assertTrue(wakeUpTime > System.currentTimeMillis() && wakeUpTime <= System.currentTimeMillis() + 86400000L);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The screen shows the wake-up instant in the default short time format.
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new java.util.Date(wakeUpTime)),
                text(night, R.id.night_wake_up_time));
        assertEquals(night.getString(R.string.night_state_recording), text(night, R.id.night_state));
    }

    @Test
    public void aSecondStartLeavesTheRunningNightAsItIs() throws Exception {
        startNight(WAKE_UP_HOUR, 45, null);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm queued, unlike getNextScheduledAlarm, so the
        // count below still includes it.
        long wakeUpTime = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        // A second start at 8:00 must be ignored: there is still one alarm with the first trigger
        // time, the service keeps that wake-up time, and the screen still records.
        NightActivity again = startNight(8, 0, null).get();
        SleepTimeService service = AppHost.runningService(SleepTimeService.class);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(wakeUpTime, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(wakeUpTime, service.onBind(null).getParameters().getWakeUpTime());
        assertEquals(again.getString(R.string.night_state_recording), text(again, R.id.night_state));
    }

    @Test
    public void storesAnHourOfSleepWhenStoppedAndNothingForTwoMinutes() throws Exception {
        NightActivity night = startNight(WAKE_UP_HOUR, 45, null).get();
        // Taken right after the start; the stored start must lie within 5000 ms of it.
        long start = System.currentTimeMillis();
        sleep(60);
        night.findViewById(R.id.night_stop).performClick();
        AppHost.settle();
        SleepTimeService service = AppHost.runningService(SleepTimeService.class);
        assertEquals(SleepTimeService.State.IDLE, ((com.tellalio.android.sleeptime.service.ISleepTimeService) service.onBind(null)).getStateEnum());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(night.isFinishing());

        ICheckIn stored = storedNight();
        assertEquals(start, ((Number) stored.getPrimaryValues().get("start")).longValue(), 5000.0);
        // Sixty simulated minutes give a duration of 3600, allowing a difference of one.
        assertEquals(3600.0, (Double) stored.getPrimaryValues().get("duration"), 1);
        Map<?, ?> report = (Map<?, ?>) stored.getSecondaryValues().get("sleepreport");
        // With the phone mostly still, deep sleep must exceed light sleep, the primary value must
        // equal the report's efficiency, and quality must exceed 50.
        assertTrue(((Number) report.get("deepDuration")).longValue() > ((Number) report.get("lightDuration")).longValue());
        assertEquals(((Number) stored.getPrimaryValues().get("value")).intValue(), ((Number) report.get("efficiency")).intValue());
        assertTrue(((Number) report.get("quality")).floatValue() > 50);
        assertNotNull(stored.getSecondaryValues().get("charts"));

        // Clearing the stored check-ins lets storedNight show whether the two-minute night wrote
        // anything; a night this short must store no report.
        new CheckInsDatabase().deleteAll();
        night = startNight(WAKE_UP_HOUR, 45, null).get();
        sleep(2);
        night.findViewById(R.id.night_stop).performClick();
        AppHost.settle();
        assertEquals(null, storedNight());
    }

    @Test
    public void ringsWhenTheAlarmFiresAndAgainAfterTheSnooze() throws Exception {
        // Sets a manual five-minute snooze at half volume. Registering 1000 ms media info for the
        // alarm resource lets the shadow player prepare and start the ringtone.
        UserProfile profile = new UserProfile();
        profile.setSnoozeDuration(5);
        profile.setSnoozeType(SnoozeType.MANUAL);
        profile.setRingtoneVolume(0.5);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(
                "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alarm)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<NightActivity> controller = startNight(WAKE_UP_HOUR, 45, profile);
        NightActivity night = controller.get();
        sleep(10);

        // Delivers a broadcast straight to AlarmReceiver, long before the wake-up time. The
        // receiver must then start the night screen, and bringToFront hands that Intent to the
        // running screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class));
        AppHost.settle();
        bringToFront(controller);
        assertEquals(night.getString(R.string.night_state_ringing), text(night, R.id.night_state));
        assertEquals(View.VISIBLE, night.findViewById(R.id.night_snooze).getVisibility());
        MediaPlayer player = ringtone(night);
        assertTrue(player.isPlaying());
        // The ringtone plays at the profile's 0.5 volume.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001);

        night.findViewById(R.id.night_snooze).performClick();
        AppHost.settle();
        assertEquals(night.getString(R.string.night_state_recording), text(night, R.id.night_state));
        // After the snooze the ringtone player is released, so mPlayer reads null.
        assertEquals(null, ringtone(night));
        // Five simulated minutes match the snooze duration, after which the night must ring again
        // without another broadcast.
        sleep(5);
        bringToFront(controller);
        assertEquals(night.getString(R.string.night_state_ringing), text(night, R.id.night_state));

        night.findViewById(R.id.night_stop).performClick();
        AppHost.settle();
        Map<?, ?> report = (Map<?, ?>) storedNight().getSecondaryValues().get("sleepreport");
        // The single snooze press is counted in the stored report.
        assertEquals(1, ((Number) report.get("snoozeCount")).intValue());
    }
}
