/*
 * Runs on the looper it is given, and because it also registers itself as the accelerometer's
 * handler, its messages and sensor callbacks run one at a time on that thread. start pins the
 * clock offset, loads the night, starts sensing, and schedules the minutely alarm check and the
 * soundscape. checkAlarm and snooze lead to ring, and stop tears everything down and hands the
 * check-in to the sync service. The binder carries the state, the parameters and the ringing flag
 * out to the night screen. mDataPoints and the current-minute fields form the motion record that
 * the sensor callback, the alarm check and the final store share.
 */
package com.tellalio.android.sleeptime.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.DefaultOnFragmentClockStartClickHandler;
import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataPoint;
import com.tellalio.android.sleeptime.algorithm.SleepTimeDataProcessor;
import com.tellalio.android.sleeptime.algorithm.SleepTimePhases;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sleep time service's worker. It records the night's motion from the accelerometer (the
 * strongest movement of each minute), sets the wake-up alarm, rings at a light-sleep moment of
 * the wake-up phase and at the latest at the wake-up time, snoozes, and on stop stores the night
 * as its "sleepreport" check-in. Messages: 1 start, 2 stop, 3 snooze, 4 ring now, 5 battery status.
 */
class SleepTimeHandler extends Handler implements SensorEventListener {

    private static final String LOG_TAG = "SleepTimeHandler";
    /**
     * Private message codes continue after the public codes 1 to 5. A snooze posts MESSAGE_RING,
     * while code 4 is the outside request; both end in ring().
     */
    private static final int MESSAGE_CHECK_ALARM = 6;
    private static final int MESSAGE_RING = 7;
    private static final int MESSAGE_STOP_SOUNDSCAPE = 8;
    private static final long MINUTE = 60000L;

    private final SleepTimeService mService;
    private final SleepTimeBinder mBinder;
    private final SensorManager mSensorManager;
    private final SleepTimeDataProcessor mProcessor = new SleepTimeDataProcessor();
    /**
     * Minute maxima of movement, each stamped with the start of its minute; its own monitor guards
     * this list together with mMinuteStart and mMinuteMovement.
     */
    private final List<SleepTimeDataPoint> mDataPoints = new ArrayList<>();
    /**
     * Wall times at which ring() fired this night; the first one becomes firstAlarmRingTime.
     */
    private final List<Long> mAlarmTimes = new ArrayList<>();
    private final SoundscapeMediaPlayer mSoundscape = new SoundscapeMediaPlayer();
    /**
     * Both fields are volatile, so a value set from another thread is seen on the looper thread.
     */
    private volatile NotificationCompat.Builder mNotificationBuilder;
    private volatile ICheckInsSyncService mCheckInsSyncService;
    private MutableSleepTimeParameters mParameters;
    private int mSnoozeCount;
    /**
     * Milliseconds until the next snooze ring; it starts from the parameters and, for the
     * automatic type, shrinks after each snooze.
     */
    private long mSnoozeDuration;
    /**
     * Start of the minute being collected, or 0 when none is open.
     */
    private long mMinuteStart;
    private float mMinuteMovement;
    /** Wall time less the monotonic clock, pinned when the night starts. */
    private volatile long mClockOffset;

    SleepTimeHandler(SleepTimeService service, SleepTimeBinder binder, Looper looper) {
        super(looper);
        mService = service;
        mBinder = binder;
        mSensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The builder of the service's notification, or null once the night's work ends.
     */
    void setNotificationBuilder(NotificationCompat.Builder builder) {
        mNotificationBuilder = builder;
    }

    void setCheckInsSyncService(ICheckInsSyncService service) {
        mCheckInsSyncService = service;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // message.obj carries the parameters, arg1 the snooze count so far, and the bundle the
            // alarm times already rung; that array may be absent.
            case 1:
                start((MutableSleepTimeParameters) message.obj, message.arg1,
                        message.getData().getLongArray(SleepTimeService.SHARED_PREFERENCES_PARAMETER_ALARM_TIMES));
                break;
            case 2:
                stop();
                break;
            case 3:
                snooze();
                break;
            case 4:
            case MESSAGE_RING:
                ring();
                break;
            case 5:
                Log.d(LOG_TAG, "Battery at " + message.getData().getInt(BatteryManager.EXTRA_LEVEL, -1) + "%");
                break;
            case MESSAGE_CHECK_ALARM:
                checkAlarm();
                break;
            case MESSAGE_STOP_SOUNDSCAPE:
                mSoundscape.stop();
                break;
        }
    }

    /**
     * The wall time, read from the monotonic clock, so that a clock change during the night
     * does not bend its record.
     */
    private long now() {
        return SystemClock.elapsedRealtime() + mClockOffset;
    }

    private void start(MutableSleepTimeParameters parameters, int snoozeCount, long[] alarmTimes) {
        // The offset is taken once here, so that now() stays on one timeline for the whole night
        // and a later wall-clock change moves neither the readings nor the alarm checks.
        mClockOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        mParameters = parameters;
        mSnoozeCount = snoozeCount;
        mSnoozeDuration = parameters.getSnoozeDurationMinutes() * MINUTE;
        mAlarmTimes.clear();
        // A null array means the alarm has not rung yet.
        for (long alarmTime : alarmTimes == null ? new long[0] : alarmTimes) {
            mAlarmTimes.add(alarmTime);
        }
        mBinder.setParameters(parameters);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.w(LOG_TAG, "No accelerometer: the night is recorded without motion");
        } else {
            // Passing this handler makes the sensor callbacks arrive on its looper, alongside the
            // messages.
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, this);
        }
        // The binder accepts LAUNCHED only from LAUNCHING, so the state must already be LAUNCHING
        // when this message arrives.
        mBinder.setState(SleepTimeService.State.LAUNCHED);
        notify(mService.getString(R.string.activity_sleep_time_notification_wake_up,
                DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(parameters.getWakeUpTime()))));
        // The first check comes a minute from now; checkAlarm then reschedules itself every minute
        // until it rings.
        sendEmptyMessageDelayed(MESSAGE_CHECK_ALARM, MINUTE);
        playSoundscape();
        // The system alarm is a backup set only while the wake-up time still lies ahead. A past
        // wake-up time is left to checkAlarm, which rings at its first check.
        if (parameters.getWakeUpTime() > now()) {
            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP,
                    parameters.getWakeUpTime(), DefaultOnFragmentClockStartClickHandler.getAlarmIntent(mService));
        }
    }

    /**
     * Plays the chosen soundscape over and over, at its volume for its duration, when it is to
     * start with the night.
     */
    private void playSoundscape() {
        SoundscapesSettings settings = new SoundscapesSettings();
        String soundscape = settings.getSoundscapeFilePath();
        // Nothing plays unless the start-with-alarm switch is on and the file path exists on disk.
        if (settings.getStartWhenAlarmSet() && soundscape != null && new File(soundscape).exists()) {
            mSoundscape.setVolume(settings.getSoundscapeVolume());
            mSoundscape.setLooping(true);
            mSoundscape.startAndPlayTrack(soundscape, () -> Log.w(LOG_TAG, "The soundscape could not be played"));
            // The stop is posted after the chosen duration in minutes; stop() and ring() can end
            // playback sooner.
            sendEmptyMessageDelayed(MESSAGE_STOP_SOUNDSCAPE, settings.getSoundscapeDuration() * MINUTE);
        }
    }

    /**
     * Rings at the wake-up time, or earlier in the wake-up phase when the last minute's motion
     * shows light sleep.
     */
    private void checkAlarm() {
        // Once the alarm is ringing, the chain of checks ends; after a snooze, only MESSAGE_RING
        // brings the alarm back.
        if (mParameters == null || mBinder.isRinging()) {
            return;
        }
        long now = now();
        long wakeUpTime = mParameters.getWakeUpTime();
        // && binds before ||, so the alarm rings past the wake-up time, or within the phase when
        // the last minute is above the light threshold. With a wake-up time of 07:00 and a
        // 30-minute phase, checks from 06:30 on can ring early.
        if (now >= wakeUpTime || now >= wakeUpTime - mParameters.getWakeUpPhaseMinutes() * MINUTE && isSleepingLightly(now)) {
            ring();
        } else {
            sendEmptyMessageDelayed(MESSAGE_CHECK_ALARM, MINUTE);
        }
    }

    private boolean isSleepingLightly(long now) {
        SleepTimeDataPoint[] points;
        synchronized (mDataPoints) {
            // The snapshot is taken under the lock, so normalizing runs without holding it; the
            // minute still being collected is not part of it.
            points = mDataPoints.toArray(new SleepTimeDataPoint[0]);
        }
        SleepTimeDataPoint[] normalized = mProcessor.normalize(nightStart(), now, points);
        // The latest finished minute, scaled against the strongest minute so far; the result is
        // false when no minute lies between the night's start and now.
        return normalized != null && normalized[normalized.length - 1].getValue() > SleepTimeDataProcessor.PHASE_LIGHT_THRESHOLD;
    }

    private void ring() {
        if (mParameters == null || mBinder.isRinging()) {
            return;
        }
        // Pending checks and snooze rings are dropped, so that only this ring stands.
        removeMessages(MESSAGE_CHECK_ALARM);
        removeMessages(MESSAGE_RING);
        mSoundscape.stop();
        // Each ring is appended, and the whole list is rewritten to preferences as text such as
        // [1000, 2000].
        mAlarmTimes.add(now());
        preferences().edit().putString(SleepTimeService.SHARED_PREFERENCES_PARAMETER_ALARM_TIMES,
                Arrays.toString(mAlarmTimes.toArray())).apply();
        // The ringing flag blocks further rings and is what snooze() requires.
        mBinder.setRinging(true);
        notify(mService.getString(R.string.activity_sleep_time_notification_ringing));
        // NEW_TASK is required when an activity is started from the service; CLEAR_TOP with
        // SINGLE_TOP brings an existing night screen forward instead of stacking a new one.
        mService.startActivity(new Intent(mService, NightActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Rings again after the snooze duration. The automatic snooze type shortens each further
     * snooze, down to a minute.
     */
    private void snooze() {
        // Only a ringing alarm with snooze enabled can snooze; any other request is ignored.
        if (mParameters == null || !mBinder.isRinging() || !mParameters.isSnoozeEnabled()) {
            return;
        }
        mBinder.setRinging(false);
        mSnoozeCount++;
        // The count is persisted on each snooze, not only at the end of the night.
        preferences().edit().putInt(SleepTimeService.SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT, mSnoozeCount).apply();
        sendEmptyMessageDelayed(MESSAGE_RING, mSnoozeDuration);
        // The notification shows the current duration in whole minutes before it is shortened
        // below; 10 minutes is 600000 ms and is shown as 10.
        notify(mService.getString(R.string.activity_sleep_time_notification_snoozing, mSnoozeDuration / MINUTE));
        if (mParameters.getSnoozeType() == SnoozeType.AUTOMATIC) {
            // The duration never drops below one minute, so repeated division cannot reach zero.
            mSnoozeDuration = Math.max(MINUTE, mSnoozeDuration / SleepTimeService.AUTOMATIC_SNOOZE_TYPE_DECREASE_DURATION);
        }
    }

    private void stop() {
        // Passing null clears every pending message, including checks, snooze rings and the
        // soundscape stop.
        removeCallbacksAndMessages(null);
        mSoundscape.stop();
        mSensorManager.unregisterListener(this);
        mBinder.setRinging(false);
        if (mParameters != null) {
            // The night is stored before mParameters is cleared, because storeNight reads the
            // check-in and the settings from it.
            storeNight(now());
        }
        mParameters = null;
        mBinder.setParameters(null);
        synchronized (mDataPoints) {
            mDataPoints.clear();
            // Resetting the minute start keeps the next night's first reading from flushing a
            // stale minute.
            mMinuteStart = 0;
        }
        // IDLE is accepted from any state.
        mBinder.setState(SleepTimeService.State.IDLE);
    }

    private long nightStart() {
        CheckIn checkIn = mParameters.getCheckIn();
        // A "start" property in the check-in wins over its timestamp; storeNight writes that
        // property as well.
        return checkIn.containsProperty("start") ? ((Number) checkIn.getPrimaryValues().get("start")).longValue()
                : checkIn.getTimeStamp();
    }

    /**
     * Stores a night of at least MINIMUM_SLEEP_DURATION with its start, end, duration and snooze
     * count; from MINIMUM_SLEEP_DURATION_FOR_GRAPH on, also its phases, quality and chart.
     */
    private void storeNight(long end) {
        long start = nightStart();
        long duration = end - start;
        // A night that is too short leaves no check-in at all.
        if (duration < SleepTimeService.MINIMUM_SLEEP_DURATION) {
            Log.d(LOG_TAG, "Night too short to store: " + duration + " ms");
            return;
        }
        SleepTimeDataPoint[] points;
        synchronized (mDataPoints) {
            // Closes the minute in progress, so its partial maximum is kept, stamped with that
            // minute's own start.
            flushMinute(end);
            points = mDataPoints.toArray(new SleepTimeDataPoint[0]);
        }
        CheckIn checkIn = mParameters.getCheckIn();
        Map<String, Object> sleepReport = new HashMap<>();
        sleepReport.put("start", start);
        sleepReport.put("end", end);
        // The duration is in seconds as a double; an 8-hour night of 28800000 ms gives 28800.0.
        sleepReport.put("duration", duration / 1000.0);
        sleepReport.put("alarmTime", mParameters.getWakeUpTime());
        // The value is 0 when the alarm never rang.
        sleepReport.put("firstAlarmRingTime", mAlarmTimes.isEmpty() ? 0L : mAlarmTimes.get(0));
        sleepReport.put("snoozeCount", mSnoozeCount);
        // With no motion points, or a night below the graph minimum, the night gets no phases, no
        // value and no chart, only the basic fields.
        SleepTimeDataPoint[] normalized = duration >= SleepTimeService.MINIMUM_SLEEP_DURATION_FOR_GRAPH && points.length > 0
                ? mProcessor.normalize(start, end, points) : null;
        if (normalized != null) {
            SleepTimePhases phases = mProcessor.countSleepTimePhases(start, end, normalized);
            // Quality is the deep plus light share and the unrounded twin of efficiency. With 3600
            // s deep, 7200 s light and 1800 s awake, the total is 12600 s, quality is about 85.71
            // and efficiency is 86.
            sleepReport.put("quality", phases.getDeepPercentage() + phases.getLightPercentage());
            sleepReport.put("efficiency", phases.getEfficiency());
            sleepReport.put("deepDuration", phases.getDeepDuration());
            sleepReport.put("lightDuration", phases.getLightDuration());
            sleepReport.put("awakeDuration", phases.getAwakeDuration());
            checkIn.setProperty("value", phases.getEfficiency());
            List<Double> x = new ArrayList<>();
            List<Float> y = new ArrayList<>();
            for (SleepTimeDataPoint point : normalized) {
                x.add((double) point.getTimestamp());
                y.add(point.getValue());
            }
            Map<String, Object> chart = new HashMap<>();
            // The x range runs from the first minute start to the last; y is already scaled to
            // 0..1.
            chart.put("minx", normalized[0].getTimestamp());
            chart.put("maxx", normalized[normalized.length - 1].getTimestamp());
            chart.put("miny", 0.0);
            chart.put("maxy", 1.0);
            chart.put("x", x);
            chart.put("y", y);
            checkIn.setProperty("charts", Arrays.asList(chart));
        }
        checkIn.setProperty("timestamp", end);
        checkIn.setProperty("start", start);
        checkIn.setProperty("end", end);
        checkIn.setProperty("duration", duration / 1000.0);
        checkIn.setProperty("sleepreport", sleepReport);
        // The field is read once into a local, since another thread may replace it.
        ICheckInsSyncService checkInsSyncService = mCheckInsSyncService;
        if (checkInsSyncService == null) {
            Log.e(LOG_TAG, "The check-ins service is not bound; the night is lost");
        } else {
            checkInsSyncService.insertCheckIn(checkIn);
        }
    }

    private SharedPreferences preferences() {
        return mService.getSharedPreferences(SleepTimeService.SHARED_PREFERENCES_SLEEP_TIME_SERVICE, Context.MODE_PRIVATE);
    }

    private void notify(CharSequence text) {
        // A null builder means the notification is left as it is.
        NotificationCompat.Builder builder = mNotificationBuilder;
        if (builder != null) {
            ((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(SleepTimeService.SLEEP_TIME_SERVICE_ID, builder.setContentText(text).build());
        }
    }

    /**
     * Adds the finished minute's strongest movement as a data point. Callers hold mDataPoints.
     */
    private void flushMinute(long now) {
        // The first reading of a night only opens a minute; nothing is added until that minute
        // closes.
        if (mMinuteStart > 0) {
            mDataPoints.add(new SleepTimeDataPoint(mMinuteStart, mMinuteMovement));
        }
        mMinuteStart = now;
        mMinuteMovement = 0;
    }

    /**
     * The movement is how far the acceleration strays from gravity.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // The movement is the distance of the acceleration's magnitude from standard gravity:
        // lying still at (0, 0, 9.81) gives about 0, and a jolt to (0, 0, 11.81) gives about 2.
        float movement = Math.abs((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.STANDARD_GRAVITY);
        long now = now();
        synchronized (mDataPoints) {
            // A new minute opens on the first reading or once a full minute has passed; a stretch
            // with no readings adds no points for the minutes it skips.
            if (mMinuteStart == 0 || now - mMinuteStart >= MINUTE) {
                flushMinute(now);
            }
            mMinuteMovement = Math.max(mMinuteMovement, movement);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
