package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;

/**
 * One soundscape of the catalogue: its title, caption, image address and audio file name.
 */
public class SoundscapeMusicData {

    private String title;
    private String caption;
    private String image;
    private String audio;

    /**
     * Where the audio file of the name is kept on the device.
     */
    public static String localPath(String audio) {
        return new File(FileUtils.createExternalStorageFilePath("soundscapes"), audio).getPath();
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public boolean fileExists() {
        return new File(localPath(audio)).exists();
    }
}
