package com.tellalio.android.sleeptime.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.sleeptime.NightActivity;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * {@link Service} that performs the background work of Sleep Time. Service supports commands via
 * a Binder object and via intents. Commands supported include:
 * <ul>
 * <li>Start - this action starts monitoring and sending data to the handler thread
 * <li>Stop - this action stops monitoring
 * <li>Snooze - this action starts monitoring if idle, then requests a snooze
 * <li>Force - this action starts monitoring if idle, then requests recording
 * </ul>
 */
public class SleepTimeService extends Service {
    private static final String LOG_TAG = "SleepTimeService";
    static final String SHARED_PREFERENCES_SLEEP_TIME_SERVICE = "SleepTimeService";
    final static String SHARED_PREFERENCES_PARAMETER_ALARM_TIMES = "AlarmTimes";
    final static String SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT = "snooze count";
    
    /**
     * Intent action to start sleep time recording.
     */
    public static final String ACTION_START_SLEEP_TIME = "com.tellalio.android.sleeptime.paid.sensor.SLEEP_TIME_START";
    
    /**
     * Intent action to stop sleep time recording.
     */
    public static final String ACTION_STOP_SLEEP_TIME = "com.tellalio.android.sleeptime.paid.sensor.SLEEP_TIME_STOP";
    
    /**
     * Intent action to snooze sleep time recording.
     */
    public static final String ACTION_SNOOZE_SLEEP_TIME = "com.tellalio.android.sleeptime.paid.sensor.SLEEP_TIME_SNOOZE";

    /**
     * Intent action to immediately force the recording service to begin recording.
     */
    public static final String ACTION_FORCE_SLEEP_TIME = "com.tellalio.android.sleeptime.paid.sensor.SLEEP_TIME_FORCE";
    
    /**
     * Key value for use in starting service with an intent. This key should be included within an
     * intent's extras along with the action string.
     */
    public static final String ACTION_PARAMETER_ACTION_TYPE = "ActionType";
    
    /**
     * Key value for use in starting service with an intent. This key should be included within an
     * intent's extras along with a {@link SleepTimeParameters} parcelable.
     */
    public static final String ACTION_PARAMETER_SLEEP_TIME_PARAMETERS = "SleepTimeParameters";
    
    /**
     * Sleep time service id to use when putting service in the foreground.
     */
    static final int SLEEP_TIME_SERVICE_ID = 20790;
    
    /**
     * Automatic snooze type that decreases the alarm duration.
     */
    static final int AUTOMATIC_SNOOZE_TYPE_DECREASE_DURATION = 2;

    /**
     * Enum for setting states.
     */
    public enum State {
        IDLE,
        LAUNCHING,
        LAUNCHED,
        STOPPING
    }

    /**
     * Minimum sleep duration interval for graphing.
     */
    public static final long MINIMUM_SLEEP_DURATION_FOR_GRAPH = 30 * 60 * 1000L; // = 30 minutes (milliseconds)

    /**
     * Minimum sleep time duration for creating a new sleep time check in.
     */
    public static final long MINIMUM_SLEEP_DURATION = 300000;

    /**
     * Default duration formatter to use.
     */
    private static final DurationFormatter sDurationFormatter = new DurationFormatter();

    private volatile SleepTimeHandler mHandler;
    private volatile Looper mLooper;
    private volatile SleepTimeBinder mBinder;
    private volatile ICheckInsSyncService mCheckInsSyncService;
    private volatile ServiceConnection mCheckInsSyncServiceConnection;
    /**
     * The following builder is passed to a handler whenever work is performed. It should be
     * passed as null to stop work.
     */
    private final NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
            this);
    private Integer mCurrentStartId;

    /**
     * The binder is created with the instance, so onBind and the handler created in onCreate share
     * the same object.
     */
    public SleepTimeService() {
        mBinder = new SleepTimeBinder();
    }

    /**
     * Broadcast receiver for receiving battery status intents.
     */
    private BroadcastReceiver mBatteryLevelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryStatusIntent(intent);
        }
    };

    private void handleBatteryStatusIntent(Intent batteryStatus) {
        Bundle extras = batteryStatus.getExtras();
        // battery status message
        Message message = mHandler.obtainMessage(5);
        message.setData(extras);
        mHandler.sendMessage(message);
    }

    @Override
    public ISleepTimeService.Stub onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind()");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    // region Service Start Command

    private MutableSleepTimeParameters getRestartParameters(SharedPreferences sharedPreferences,
            boolean checkValid)
    {
        // retrieve sensor monitor parameters
        MutableSleepTimeParameters motionMonitorParameters 
            = MutableSleepTimeParameters.fromSharedPreferences(sharedPreferences);
        
        CheckIn checkIn;
        if (motionMonitorParameters != null) {
            checkIn = motionMonitorParameters.getCheckIn();
        } else {
            checkIn = null;
        }

        // set resulting parameters to null if there is no check in or its timestamp is more
        // than five minutes old
        if (checkValid && (checkIn == null ||
                (checkIn.getTimeStamp() + 5 * 60 * 1000 < System.currentTimeMillis()))) {
            motionMonitorParameters = null;
        } else if (checkIn != null) {
            // increment restart count
            int restartCount = 1;
            if (checkIn.containsProperty("restarts_count")) {
                restartCount = checkIn.getPropertyAsInteger("restarts_count") + 1;
            }
            checkIn.setProperty("restarts_count", restartCount);
        }
        
        return motionMonitorParameters;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        Log.i(LOG_TAG, "onStartCommand; intent: " + intent + "; flags: " + flags + "; startId: " + startId);
        
        boolean actionHandled;
        
        try {
            actionHandled = false;
            
            // retrieve shared preferences we stored when last recording sleep time
            SharedPreferences sharedPreferences = getSharedPreferences(
                    SHARED_PREFERENCES_SLEEP_TIME_SERVICE, Context.MODE_PRIVATE);
            
            // determine if sleep time parameters are available if intent isn't available
            boolean hasRestartParameters = null != sharedPreferences.getString("checkIn", null);
            // A null intent means a sticky restart. It is acted on only if a previous start saved
            // a "checkIn" entry. A stop clears that entry, so a restart after a stop does nothing.
            if (intent != null || hasRestartParameters) {
                // retrieve the desired sleep time action (start, stop, snooze, etc)
                String sleepTimeAction;
                if (intent == null) {
                    // A restart replays a start. Its parameters then come only from shared
                    // preferences, subject to the five minute check.
                    sleepTimeAction = ACTION_START_SLEEP_TIME;
                } else {
                    sleepTimeAction = intent.getStringExtra(ACTION_PARAMETER_ACTION_TYPE);
                }
                
                // An intent without the ActionType extra, or with an unknown action, leaves
                // actionHandled false. The service then releases its start id and leaves the
                // foreground.
                if (sleepTimeAction != null) {
                    Log.d(LOG_TAG, "onStartCommand() with action: " + sleepTimeAction);
                    // use the time action inside our intent to determine which case
                    // to execute
                    switch (sleepTimeAction) {
                    
                    // if intent contained a start action
                    case ACTION_START_SLEEP_TIME: {                    
                        // a start while a night runs leaves that night as it is
                        actionHandled = performStartAction(intent, sharedPreferences, true)
                                || mBinder.getStateEnum() != State.IDLE;
                        break;
                    }
                    
                    // if intent contained a forced start action (will start if not started)
                    case ACTION_FORCE_SLEEP_TIME: {
                        // if currently idle
                        if (mBinder.getStateEnum() == State.IDLE) {
                            performStartAction(intent, sharedPreferences, false);
                        }
                        
                        // request recording
                        mHandler.sendEmptyMessage(4);
                        actionHandled = true;
                        break;
                    }
                    
                    // if intent contained a stop action
                    case ACTION_STOP_SLEEP_TIME: {
                        // change state to stopping
                        if (mBinder.setState(State.STOPPING)) {
                            // handle stop event
                            sharedPreferences.edit().clear().apply();
                            mHandler.sendEmptyMessage(2);
                            mHandler.setNotificationBuilder(null);
                            actionHandled = true;
                        }
                        
                        // leave the foreground
                        stopForeground(true);
                        
                        break;
                    }
                    
                    // if intent contained a snooze action
                    case ACTION_SNOOZE_SLEEP_TIME: {
                        // if currently idle
                        if (mBinder.getStateEnum() == State.IDLE) {
                            performStartAction(intent, sharedPreferences, false);
                        }
                        
                        // request snooze
                        mHandler.sendEmptyMessage(3);
                        actionHandled = true;
                        break;
                    }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Error while performing onStartCommand!", e);
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
            }
            mCurrentStartId = null;
            actionHandled = false;
        }
        
        if (!actionHandled) {
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
                mCurrentStartId = null;
            }
            
            try {
                stopForeground(true);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Could not stop self!", e);
            }
        } else {
            if (mCurrentStartId != null) {
                stopSelf(mCurrentStartId);
            }
            
            mCurrentStartId = startId;
        }

        // With START_STICKY the system may restart the service with a null intent. That case is
        // handled above by replaying a start from the parameters saved in shared preferences.
        return Service.START_STICKY;
    }

    private boolean performStartAction(Intent intent, SharedPreferences sharedPreferences,
            boolean checkRestartParametersValid) {
        boolean actionHandled = false;
        
        // try to find restart parameters in case our service has restarted
        SleepTimeParameters sleepTimeParameters = getRestartParameters(sharedPreferences,
                checkRestartParametersValid);
        
        int snoozeCount = 0;

        // if current start isn't caused by an alarm launch
        // (i.e. we have no parameters or intent is not null)
        // then alarm time is set to null
        long[] alarmTimes = null;

        // The stored snooze count and alarm times are restored only on a sticky restart. A start
        // by intent always begins with snooze count 0 and no alarm times.
        if (sleepTimeParameters != null && (intent == null)) {
            // retrieve snooze count and previous alarm time if applicable
            snoozeCount = sharedPreferences.getInt(SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT, 0);
            
            String can = sharedPreferences.getString(SHARED_PREFERENCES_PARAMETER_ALARM_TIMES, null);
            if (can != null) {
                try {
                    ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
                    // The stored value is a JSON array of longs, for example "[1,2]". If parsing
                    // fails, alarmTimes stays null and the start continues without it.
                    alarmTimes = objectMapper.readValue(can, long[].class);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not deserialize alarm times!", e);
                }
            }
        }
            
        Log.d(LOG_TAG, "Restart parameters: " + sleepTimeParameters);

        // if parameters are unavailable and intent not null as backup
        if (sleepTimeParameters == null && intent != null) {
            sleepTimeParameters = intent.getParcelableExtra(ACTION_PARAMETER_SLEEP_TIME_PARAMETERS);
        }

        // if we have sleep time parameters
        if (sleepTimeParameters != null) {
            // change state to launching
            if (mBinder.setState(State.LAUNCHING)) {
                // notify that service is running
                startForeground(SLEEP_TIME_SERVICE_ID,
                        buildForegroundNotification(mNotificationBuilder, null, 0.0));
                mHandler.setNotificationBuilder(mNotificationBuilder);

                // save sleep time parameters to shared preferences
                saveParameters(sharedPreferences, sleepTimeParameters, snoozeCount);

                // handle new sleep time parameters
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.arg1 = snoozeCount;

                if (null != alarmTimes) {
                    Bundle data = new Bundle();
                    data.putLongArray(SHARED_PREFERENCES_PARAMETER_ALARM_TIMES, alarmTimes);
                    message.setData(data);
                }

                // create mutable parameter object if sleep parameters didn't start out mutable
                if (!(sleepTimeParameters instanceof MutableSleepTimeParameters)) {
                    sleepTimeParameters =
                            new MutableSleepTimeParameters(sleepTimeParameters);
                }

                // send handler new sleep time parameters
                message.obj = sleepTimeParameters;
                mHandler.sendMessage(message);

                actionHandled = true;
            }
        } else {
            // set state to idle
            mBinder.setState(State.IDLE);
        }
        return actionHandled;
    }

    /**
     * Save sleep time parameters and snooze count to shared preferences.
     * <p>
     * Retrieving these parameters from shared preferences is useful for restarting the service if
     * the operating system stopped the service and wishes to restore it.
     */
    private void saveParameters(SharedPreferences sharedPreferences,
            SleepTimeParameters sleepTimeParameters, int snoozeCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        sleepTimeParameters.toSharedPreferencesEditor(editor);
        editor.putInt(SHARED_PREFERENCES_PARAMETER_SNOOZE_COUNT, snoozeCount);
        editor.commit();
    }

    // endregion Service Start Command

    // region Service Lifecycle

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("MotionSensorServiceThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Log.d(LOG_TAG, "onCreate()");

        mLooper = thread.getLooper();
        // The handler must exist before the sync-service binding and the battery receiver are set
        // up below, because both of their callbacks use mHandler.
        mHandler = new SleepTimeHandler(this, mBinder, mLooper);
        
        if (mCheckInsSyncServiceConnection == null) {
            mCheckInsSyncServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ICheckInsSyncService checkInsSyncService = ICheckInsSyncService.Stub.asInterface(service);
                    mCheckInsSyncService = checkInsSyncService;
                    mHandler.setCheckInsSyncService(mCheckInsSyncService);
                }
                
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mCheckInsSyncService = null;
                    mHandler.setCheckInsSyncService(mCheckInsSyncService);
                    ServiceConnection connection = mCheckInsSyncServiceConnection;
                    if (connection != null) {
                        Intent serviceIntent = new Intent(SleepTimeService.this, CheckInsSyncService.class);
                        // Rebinds after the sync service drops, unless onDestroy has already
                        // cleared the connection field.
                        bindService(serviceIntent, this, BIND_AUTO_CREATE | BIND_ABOVE_CLIENT
                                | BIND_IMPORTANT);
                    }
                }
            };
            
            Intent serviceIntent = new Intent(this, CheckInsSyncService.class);
            bindService(serviceIntent, mCheckInsSyncServiceConnection,
                    BIND_AUTO_CREATE | BIND_ABOVE_CLIENT | BIND_IMPORTANT);
        }
        
        IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the current
        // battery intent. The handler gets an initial reading without waiting for a change.
        Intent batteryLevelIntent = registerReceiver(mBatteryLevelBroadcastReceiver, intentFilter);
        handleBatteryStatusIntent(batteryLevelIntent);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        stopForeground(true);
        
        if (mCheckInsSyncServiceConnection != null) {
            unbindService(mCheckInsSyncServiceConnection);
            mCheckInsSyncServiceConnection = null;
            mCheckInsSyncService = null;
        }

        unregisterReceiver(mBatteryLevelBroadcastReceiver);

        // send destruction message to handler thread
        mHandler.post(() -> {
                mHandler.setCheckInsSyncService(null);
                mLooper.quit();
        });
    }

    // endregion Service Lifecycle
    
    // region Foreground Notifications

    /**
     * Build and return a notification suitable for sending to startForeground() based on a
     * notification builder.
     */
    private static Notification buildForegroundNotification(
            NotificationCompat.Builder notificationBuilder,
            UserProfile activeProfile, double hours) {
        Context context = ApplicationContextProvider.getApplicationContext();

        notificationBuilder
                // set persistent status bar notification
                .setOngoing(true)
                        // set status bar logo
                .setSmallIcon(R.drawable.status_icon).setTicker(null);

        // set content intent
        Intent notificationIntent = new Intent(context, NightActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for NightActivity and
        // updates its extras on every build.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        // set content
        CharSequence contentText = context.getText(R.string.activity_sleep_time_notification_content_text);

        // set content then build notification
        notificationBuilder.setContentTitle(
                context.getString(R.string.activity_sleep_time_notification_title)).setContentText(
                contentText);
        Notification result = notificationBuilder.build();

        // set to low priority if possible
        if (Build.VERSION.SDK_INT >= 16) {
            result.priority = NotificationCompat.PRIORITY_LOW;
        }

        // mark as an ongoing foreground notification that can't be cleared and alerts only once
        result.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_ONGOING_EVENT;

        return result;
    }

    // endregion Foreground Notifications
}
