/*
 * Serves as the SoundscapesView of SoundscapesPresenterImpl. onCreate wires the volume bar,
 * duration spinner and start switch to the presenter, and the lifecycle calls are forwarded to it.
 * The presenter pushes state back through the set and show methods, and each showSoundscapes
 * builds a list adapter whose listener routes a row's preview, choice and crown taps to the
 * presenter.
 */
package com.tellalio.android.sleeptime.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.adapter.SoundscapeAdapter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenterImpl;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import java.util.List;

/**
 * The soundscapes for the night: the catalogue to preview and choose from, and the volume,
 * duration and start-with-the-night of the chosen one.
 */
public class SleepTimeSoundscapesActivity extends AppCompatActivity implements SoundscapesView {

    /**
     * Hears a row's taps: its preview, its radio button and its crown.
     */
    public interface AdapterListener {
        void onItemClick(SoundscapeDataItemWrapper item);

        void onItemChoosen(SoundscapeDataItemWrapper item);

        void onCrownClicked();
    }

    private SoundscapesPresenter mPresenter;
    private SoundscapeAdapter mAdapter;
    private ListView mList;
    private SeekBar mVolume;
    private Spinner mDuration;
    private CompoundButton mStartWhenAlarmSet;
    /**
     * Minutes per spinner position, read from resources; positions index it directly, so the
     * spinner's entries must line up with it.
     */
    private int[] mDurations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptime_soundscapes);
        mList = findViewById(R.id.soundscapes_list);
        mVolume = findViewById(R.id.soundscapes_volume);
        mDuration = findViewById(R.id.soundscapes_duration);
        mStartWhenAlarmSet = findViewById(R.id.soundscapes_start_when_alarm_set);
        mDurations = getResources().getIntArray(R.array.soundscape_durations);
        // Created after the views are found, since the presenter receives this view.
        mPresenter = new SoundscapesPresenterImpl(this, this);
        mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are reported, so setVolume's setProgress is not sent back
                // to the presenter.
                if (fromUser) {
                    mPresenter.onVolumeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No user check here, so a changed selection made by setDuration is also reported,
                // with the same minutes.
                mPresenter.onDurationChanged(mDurations[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // setStartWhenAlarmSet's setChecked also reaches this listener when it changes the state.
        mStartWhenAlarmSet.setOnCheckedChangeListener((button, checked) -> mPresenter.onStartWhenAlarmSetChanged(checked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the superclass, as it is destroyed before it in
        // onDestroy.
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setDuration(int minutes) {
        // No break: if the minutes appear twice the last match is selected, and with no match the
        // selection stays. Example: durations 15, 30, 60 and minutes 30 select position 1.
        for (int i = 0; i < mDurations.length; i++) {
            if (mDurations[i] == minutes) {
                mDuration.setSelection(i);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        // A volume from 0 to 1 becomes a whole progress, e.g. 0.355 gives 35.5, rounded to 36.
        mVolume.setProgress(Math.round(volume * 100));
    }

    @Override
    public void setStartWhenAlarmSet(boolean start) {
        mStartWhenAlarmSet.setChecked(start);
    }

    @Override
    public void showSoundscapes(List<SoundscapeDataItemWrapper> soundscapes, boolean isPremium) {
        // A new adapter replaces any earlier one on each call.
        mAdapter = new SoundscapeAdapter.Builder().setMusicModel(soundscapes).setContext(this).setIsPremium(isPremium)
                .setListener(new AdapterListener() {
                    @Override
                    public void onItemClick(SoundscapeDataItemWrapper item) {
                        mPresenter.onItemPreviewRequested(item);
                    }

                    @Override
                    public void onItemChoosen(SoundscapeDataItemWrapper item) {
                        mPresenter.onItemSelected(item);
                    }

                    @Override
                    public void onCrownClicked() {
                        mPresenter.onPremiumSelected();
                    }
                }).build();
        mList.setAdapter(mAdapter);
    }

    @Override
    public void refreshSoundscapes(boolean isPremium) {
        // Ignored until showSoundscapes has built an adapter.
        if (mAdapter != null) {
            mAdapter.setPremium(isPremium);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showOfflineMessage() {
        Toast.makeText(this, R.string.soundscapes_offline, Toast.LENGTH_LONG).show();
    }
}
