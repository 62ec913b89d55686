/*
 * Keeps the night's soundscape choice and the last fetched catalogue in one private preferences
 * store named SoundscapesSettings, read and written key by key. Each getter supplies its own
 * default when nothing was saved. Each setter writes with apply(), so a later getter in the same
 * process sees the new value at once while the disk write happens in the background.
 */
package com.tellalio.android.sleeptime.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

/**
 * The night's soundscape: its file, volume (0 to 1), duration in minutes and whether it starts
 * with the night; and the soundscape catalogue as last fetched.
 */
public class SoundscapesSettings {

    /**
     * These are the stored key names; renaming one makes values saved under the old name
     * unreadable.
     */
    private static final String FILE_PATH = "file path";
    private static final String VOLUME = "volume";
    private static final String DURATION = "duration";
    private static final String START_WHEN_ALARM_SET = "start when alarm set";
    private static final String CATALOGUE = "catalogue";

    private final SharedPreferences mPreferences = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences("SoundscapesSettings", Context.MODE_PRIVATE);

    public int getSoundscapeDuration() {
        // Thirty minutes when no duration was saved.
        return mPreferences.getInt(DURATION, 30);
    }

    public void setSoundScapeDuration(int minutes) {
        mPreferences.edit().putInt(DURATION, minutes).apply();
    }

    public float getSoundscapeVolume() {
        // Half volume, 0.5 on the 0-to-1 scale, when none was saved.
        return mPreferences.getFloat(VOLUME, 0.5f);
    }

    public void setSoundScapeVolume(float volume) {
        mPreferences.edit().putFloat(VOLUME, volume).apply();
    }

    public boolean getStartWhenAlarmSet() {
        return mPreferences.getBoolean(START_WHEN_ALARM_SET, false);
    }

    public void setStartWhenAlarmSet(boolean start) {
        mPreferences.edit().putBoolean(START_WHEN_ALARM_SET, start).apply();
    }

    public String getSoundscapeFilePath() {
        // Null when no soundscape was chosen, or after clearSoundscapeFilePath.
        return mPreferences.getString(FILE_PATH, null);
    }

    public void setSoundscapeFilePath(SoundscapeDataItemWrapper soundscape) {
        // Stores the soundscape's local path rather than the wrapper, so the getter hands back
        // that path string.
        mPreferences.edit().putString(FILE_PATH, soundscape.getLocalUrl()).apply();
    }

    public void clearSoundscapeFilePath() {
        mPreferences.edit().remove(FILE_PATH).apply();
    }

    /**
     * The catalogue's text, or "" when none was fetched yet.
     */
    public String getCachedSoundscapes() {
        return mPreferences.getString(CATALOGUE, "");
    }

    public void saveCachedSoundscapes(String catalogue) {
        mPreferences.edit().putString(CATALOGUE, catalogue).apply();
    }
}
