package com.tellalio.android.instantheartrate.viewwrapper;

import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.sleeptime.service.SoundscapeDataService;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A soundscape as its row shows it: playing (active), chosen (checked) and the download's
 * progress in percent (-1 while none runs).
 */
public class SoundscapeDataItemWrapper {

    public final SoundscapeMusicData item;
    public int progress = -1;
    private boolean mActive;
    private boolean mChecked;

    public SoundscapeDataItemWrapper(SoundscapeMusicData item) {
        this.item = item;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean fileExists() {
        return item.fileExists();
    }

    public String getLocalUrl() {
        return SoundscapeMusicData.localPath(item.getAudio());
    }

    /**
     * The audio's address, relative to the catalogue's.
     */
    public String getRemoteUrl() {
        try {
            return new URL(new URL(SoundscapeDataService.SOUNDSCAPES_ALL_URL), item.getAudio()).toString();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
