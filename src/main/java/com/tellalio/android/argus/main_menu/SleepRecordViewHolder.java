/*
 * Holds the views of one sleep-time list row: title, subtitle and description text views, a note
 * Checkable and a go-to image button. Each is looked up once in the constructor, so rendering a
 * recycled row reuses the same references instead of searching the layout again.
 */
package com.tellalio.android.argus.main_menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.insights.CheckInListViewBinder;

import hell.views.Checkable;

class SleepRecordViewHolder extends CheckInListViewBinder.CheckInViewHolder {
    public final TextView titleTextView;
    public final TextView subtitleTextView;
    public final TextView descriptionTextView;
    public final Checkable noteCheckable;
    public final ImageButton goToUriImageButton;

    public SleepRecordViewHolder(View rootView) {
        super(rootView);
        titleTextView = (TextView) rootView.findViewById(R.id.text_view_title);
        subtitleTextView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
        descriptionTextView = (TextView) rootView.findViewById(R.id.text_view_description);
        // The cast assumes the view with this id implements Checkable.
        noteCheckable = (Checkable) rootView.findViewById(R.id.checkable_note);
        goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
    }
}
