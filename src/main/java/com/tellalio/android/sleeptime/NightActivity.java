/*
 * Binds to SleepTimeService on create; on connect it registers refresh as the service's change
 * listener and calls it once. refresh reads the parameters and ringing state, updates the labels
 * and snooze button, and starts or stops the local ringtone and vibration to match. Snooze and
 * stop go to the service as start-service commands; stop also cancels the alarm PendingIntent and
 * closes the screen.
 */
package com.tellalio.android.sleeptime;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;
import com.tellalio.android.sleeptime.service.ISleepTimeService;
import com.tellalio.android.sleeptime.service.SleepTimeParameters;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import java.text.DateFormat;
import java.util.Date;

/**
 * The night screen: the wake-up time and what the service is doing, as it changes. While the
 * alarm rings, the ringtone plays at the profile's volume and the user can snooze or stop; stop
 * ends the night.
 */
public class NightActivity extends AppCompatActivity {

    /**
     * Null before the connection and after a disconnect; refresh does nothing then.
     */
    private ISleepTimeService mService;
    private TextView mWakeUpTimeView;
    private TextView mStateView;
    private View mSnoozeButton;
    /**
     * Non-null exactly while sound plays; startRinging returns early on it, so repeated refreshes
     * during ringing start no second player.
     */
    private MediaPlayer mPlayer;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ISleepTimeService.Stub.asInterface(binder);
            mService.setOnChangeListener(NightActivity.this::refresh);
            // Run once now so the screen shows the state at binding time, not only after the next
            // change.
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night);
        mWakeUpTimeView = findViewById(R.id.night_wake_up_time);
        mStateView = findViewById(R.id.night_state);
        mSnoozeButton = findViewById(R.id.night_snooze);
        mSnoozeButton.setOnClickListener(v -> snooze());
        findViewById(R.id.night_stop).setOnClickListener(v -> stop());
        bindService(new Intent(this, SleepTimeService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh();
    }

    @Override
    protected void onDestroy() {
        if (mService != null) {
            // Cleared before unbinding so the service stops calling refresh on a destroyed
            // activity.
            mService.setOnChangeListener(null);
        }
        stopRinging();
        unbindService(mConnection);
        super.onDestroy();
    }

    private void refresh() {
        if (mService == null) {
            return;
        }
        SleepTimeParameters parameters = mService.getParameters();
        // Ringing counts only with parameters, so the reads below that depend on ringing never
        // meet a null parameters.
        boolean ringing = parameters != null && mService.isRinging();
        mWakeUpTimeView.setText(parameters == null ? ""
                : DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(parameters.getWakeUpTime())));
        mStateView.setText(ringing ? R.string.night_state_ringing
                : parameters != null ? R.string.night_state_recording : R.string.night_state_idle);
        mSnoozeButton.setVisibility(ringing && parameters.isSnoozeEnabled() ? View.VISIBLE : View.GONE);
        if (ringing) {
            startRinging(parameters);
        } else {
            stopRinging();
        }
    }

    private void startRinging(SleepTimeParameters parameters) {
        if (mPlayer != null) {
            return;
        }
        // A ringtone name missing from the map falls back to R.raw.alarm.
        Integer sound = SleepTimeAlarmReferences.RESOURCES_MAP.get(parameters.getRingtone());
        mPlayer = MediaPlayer.create(this, sound == null ? R.raw.alarm : sound);
        mPlayer.setLooping(true);
        mPlayer.setVolume((float) parameters.getRingtoneVolume(), (float) parameters.getRingtoneVolume());
        mPlayer.start();
        // The pattern starts at once, vibrates 800 ms, pauses 800 ms, and repeat index 0 loops it
        // until cancel.
        if (parameters.isVibrate()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 800, 800}, 0);
        }
    }

    private void stopRinging() {
        if (mPlayer != null) {
            // Cleared so the next ring creates a new player; vibration is cancelled only on this
            // path, when a player existed.
            mPlayer.release();
            mPlayer = null;
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
        }
    }

    private void command(String action) {
        startService(new Intent(this, SleepTimeService.class).putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE, action));
    }

    private void snooze() {
        command(SleepTimeService.ACTION_SNOOZE_SLEEP_TIME);
        // Sound stops here at once rather than waiting for the service's next change.
        stopRinging();
    }

    private void stop() {
        // Built with the same request code and intent as when the alarm was set, so the cancel
        // matches that alarm.
        command(SleepTimeService.ACTION_STOP_SLEEP_TIME);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(DefaultOnFragmentClockStartClickHandler.getAlarmIntent(this));
        finish();
    }
}
