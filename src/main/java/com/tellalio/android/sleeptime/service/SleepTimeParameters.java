/*
 * Carries one night's settings through JSON. Fields are serialized directly while getters are
 * ignored, and the check-in is left out of that JSON and written as a second string.
 * toSharedPreferencesEditor and writeToParcel both emit the check-in JSON first and the settings
 * JSON second, and read() rebuilds an instance of the requested subclass from such a pair. The
 * profile constructor fills in defaults for settings the profile leaves unset, and the copy
 * constructor lets MutableSleepTimeParameters wrap an existing night.
 */
package com.tellalio.android.sleeptime.service;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * One night's settings: its "sleepreport" check-in, when to wake up, and how the alarm behaves
 * (wake-up phase, snooze, ringtone, volume, vibration), taken from the user's profile.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SleepTimeParameters implements Parcelable {

    /**
     * These preference keys are package-visible, so MutableSleepTimeParameters can read the values
     * back.
     */
    static final String KEY_CHECK_IN = "checkIn";
    static final String KEY_ALARM = "alarm";

    /**
     * Kept out of the settings JSON; the check-in travels as its own string.
     */
    @JsonIgnore
    protected CheckIn checkIn;
    protected long wakeUpTime;
    protected int wakeUpPhaseMinutes;
    protected boolean snoozeEnabled;
    protected SnoozeType snoozeType;
    protected int snoozeDurationMinutes;
    protected String ringtone;
    protected double ringtoneVolume;
    protected boolean vibrate;

    SleepTimeParameters() {
    }

    public SleepTimeParameters(CheckIn checkIn, long wakeUpTime, UserProfile profile) {
        this.checkIn = checkIn;
        this.wakeUpTime = wakeUpTime;
        // The defaults are a 30-minute wake-up phase, snooze on, the automatic type, 10 minutes,
        // the ringtone "Alarm" (one of the titles in SleepTimeAlarmReferences) and full volume.
        wakeUpPhaseMinutes = profile.getWakeUpPhase() == null ? 30 : profile.getWakeUpPhase();
        snoozeEnabled = profile.isSnoozeEnabled(true);
        snoozeType = profile.getSnoozeType(SnoozeType.AUTOMATIC);
        snoozeDurationMinutes = profile.getSnoozeDuration(10);
        ringtone = profile.getRingtone() == null ? "Alarm" : profile.getRingtone();
        ringtoneVolume = profile.getRingtoneVolume() == null ? 1.0 : profile.getRingtoneVolume();
        // A null vibration setting counts as off.
        vibrate = Boolean.TRUE.equals(profile.isVibrateEnabled());
    }

    protected SleepTimeParameters(SleepTimeParameters other) {
        // The check-in reference is shared, not copied, so changes made through the copy show in
        // the source as well.
        checkIn = other.checkIn;
        wakeUpTime = other.wakeUpTime;
        wakeUpPhaseMinutes = other.wakeUpPhaseMinutes;
        snoozeEnabled = other.snoozeEnabled;
        snoozeType = other.snoozeType;
        snoozeDurationMinutes = other.snoozeDurationMinutes;
        ringtone = other.ringtone;
        ringtoneVolume = other.ringtoneVolume;
        vibrate = other.vibrate;
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public int getWakeUpPhaseMinutes() {
        return wakeUpPhaseMinutes;
    }

    public boolean isSnoozeEnabled() {
        return snoozeEnabled;
    }

    public SnoozeType getSnoozeType() {
        return snoozeType;
    }

    public int getSnoozeDurationMinutes() {
        return snoozeDurationMinutes;
    }

    public String getRingtone() {
        return ringtone;
    }

    public double getRingtoneVolume() {
        return ringtoneVolume;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    /**
     * Writes the check-in under "checkIn" and the alarm settings beside it, so that a restarted
     * service can resume the night.
     */
    public void toSharedPreferencesEditor(SharedPreferences.Editor editor) {
        // Only writes to the editor; the caller still has to commit or apply it.
        editor.putString(KEY_CHECK_IN, ObjectMapperProvider.toJson(checkIn));
        editor.putString(KEY_ALARM, ObjectMapperProvider.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ObjectMapperProvider.toJson(checkIn));
        dest.writeString(ObjectMapperProvider.toJson(this));
    }

    static <T extends SleepTimeParameters> T read(String checkIn, String alarm, Class<T> type) {
        // The settings JSON decides the type, and the check-in is attached afterwards because the
        // settings mapping ignores it.
        T parameters = ObjectMapperProvider.fromJson(alarm, type);
        parameters.checkIn = ObjectMapperProvider.fromJson(checkIn, CheckIn.class);
        return parameters;
    }

    public static final Creator<SleepTimeParameters> CREATOR = new Creator<SleepTimeParameters>() {
        @Override
        public SleepTimeParameters createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first string read is the check-in,
            // matching the order in writeToParcel.
            return read(source.readString(), source.readString(), SleepTimeParameters.class);
        }

        @Override
        public SleepTimeParameters[] newArray(int size) {
            return new SleepTimeParameters[size];
        }
    };
}
