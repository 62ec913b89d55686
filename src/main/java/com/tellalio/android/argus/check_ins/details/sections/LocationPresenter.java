/*
 * Sets a text view to a caption for the check-in's place.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

/**
 * Captions the place row: the place's name, or an invitation to add one.
 */
public class LocationPresenter {

    private final Activity mActivity;

    public LocationPresenter(Activity activity) {
        mActivity = activity;
    }

    public void setTagText(TextView textView, @Nullable String placeName) {
        // A null name shows the add-location caption. Otherwise the "at" text is joined with the
        // name in bold, and TextUtils.concat keeps that styling.
        textView.setText(placeName == null ? mActivity.getText(R.string.tag_location_caption)
                : android.text.TextUtils.concat(mActivity.getText(R.string.completion_fragment_at), TextUtils.bold(placeName)));
    }
}
