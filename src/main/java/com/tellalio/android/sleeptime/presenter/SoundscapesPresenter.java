/*
 * Callbacks the soundscapes screen forwards to its presenter: lifecycle steps, changes of volume,
 * duration and the start-with-alarm switch, and item preview, item selection and the premium
 * choice.
 */
package com.tellalio.android.sleeptime.presenter;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

/**
 * What the soundscapes screen hands to its presenter.
 */
public interface SoundscapesPresenter {

    void onResume();

    void onPause();

    void onDestroy();

    void onVolumeChanged(int progress);

    void onDurationChanged(int durationCount);

    void onStartWhenAlarmSetChanged(boolean checked);

    void onItemPreviewRequested(SoundscapeDataItemWrapper item);

    void onItemSelected(SoundscapeDataItemWrapper item);

    void onPremiumSelected();
}
