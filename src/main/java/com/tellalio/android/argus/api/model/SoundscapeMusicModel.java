package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * The soundscape catalogue as the catalogue address serves it: its data holds the soundscapes.
 */
public class SoundscapeMusicModel {

    public static class Data {
        private List<SoundscapeMusicData> soundscapesList;

        public List<SoundscapeMusicData> getSoundscapesList() {
            return soundscapesList;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
