/*
 * Plays one soundscape track through a single Android MediaPlayer, loading it only after a storage
 * permission check. startAndPlayTrack resets the player, sets the source and prepares it
 * asynchronously, and the prepared listener starts playback unless stop() has set the shared
 * askedToStop flag meanwhile. Natural completion, a load error and a refused permission all report
 * through the caller's onEnd. After release() the player cannot be used again.
 */
package com.tellalio.android.sleeptime.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.tellalio.android.argus.permissions.PermissionRequestBehavior;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.io.IOException;

public class SoundscapeMediaPlayer {

    /**
     * Set by stop() and cleared at each start, so a stop during preparation still counts.
     */
    private boolean askedToStop = false;
    private final MediaPlayer mediaPlayer;

    public SoundscapeMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void stop() {
        askedToStop = true;
        // While preparing, isPlaying() is false, so only the flag prevents the later start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    /**
     * Plays the file; onEnd runs when it ends by itself, can't be read or may not be read.
     */
    public void startAndPlayTrack(String itemUrl, Runnable onEnd) {
        askedToStop = false;
        Context context = ApplicationContextProvider.getApplicationContext();
        // The track loads only once storage permission is granted; otherwise onEnd runs.
        PermissionsHandler.withContextOf(context)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, PermissionRequestBehavior.getDefault(), () -> {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // Returns the player to idle so setDataSource is allowed after an earlier
                    // track.
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(itemUrl);
                        mediaPlayer.setOnPreparedListener(mp -> {
                            // Skip playback if stop() was called while preparing
                            if (!askedToStop) {
                                mediaPlayer.start();
                            }
                        });
                        // While looping, MediaPlayer reports no completion, so onEnd does not fire
                        // at track end.
                        mediaPlayer.setOnCompletionListener(mp -> onEnd.run());
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        onEnd.run();
                    }
                }, () -> onEnd.run());
    }

    public void setVolume(float volume) {
        // Same gain for left and right channels.
        mediaPlayer.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
