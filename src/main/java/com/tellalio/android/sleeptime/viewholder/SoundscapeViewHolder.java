/*
 * Holds the views of one soundscape row. ButterKnife fills each field from the layout id in its
 * @BindView when the holder is bound to a row view, and the fields are null before that.
 */
package com.tellalio.android.sleeptime.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.tellalio.android.argus.R;

/**
 * The views of a soundscape's row.
 */
public class SoundscapeViewHolder {

    /**
     * ButterKnife needs these fields to be non-private, and an id missing from the row layout
     * makes the binding fail.
     */
    @BindView(R.id.soundscape_image)
    public ImageView musicImg;
    @BindView(R.id.soundscape_title)
    public TextView title;
    @BindView(R.id.soundscape_caption)
    public TextView description;
    @BindView(R.id.soundscape_preview)
    public View preview;
    @BindView(R.id.soundscape_crown)
    public TextView premiumCrown;
    @BindView(R.id.soundscape_separator_crown)
    public View separater;
    @BindView(R.id.soundscape_separator_radio)
    public View separater1;
    @BindView(R.id.soundscape_radio)
    public RadioButton radioBtn;
    @BindView(R.id.soundscape_play_pause_download)
    public TextView playPauseDownload;
    @BindView(R.id.soundscape_progress)
    public ProgressBar progressBar;
}
