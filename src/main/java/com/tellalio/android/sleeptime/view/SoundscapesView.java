package com.tellalio.android.sleeptime.view;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

import java.util.List;

/**
 * The soundscapes screen as its presenter drives it.
 */
public interface SoundscapesView {

    void setDuration(int minutes);

    /**
     * The volume from 0 to 1.
     */
    void setVolume(float volume);

    void setStartWhenAlarmSet(boolean start);

    void showSoundscapes(List<SoundscapeDataItemWrapper> soundscapes, boolean isPremium);

    void refreshSoundscapes(boolean isPremium);

    void showOfflineMessage();
}
