/*
 * Builds a vertical list of activity-definition rows under a header that stays the first child.
 * The constructor inflates and adds the header once; insertDataIntoLayout then replaces every row
 * after it. Each row gets its icon glyph, icon colour and title, and carries its definition as its
 * tag so one shared click listener can tell the rows apart.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

import java.util.List;

/**
 * A header over a list of activity definitions, each row with its icon and title; a row carries
 * its definition as its tag.
 */
public class ActivityDefinitionViewGroup extends LinearLayout {

    private final TextView mHeader;

    public ActivityDefinitionViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated against this layout but not attached, so it gets this LinearLayout's layout
        // params; the addView below then makes it child 0.
        mHeader = (TextView) LayoutInflater.from(context).inflate(R.layout.activity_definition_header, this, false);
        addView(mHeader);
    }

    public void setHeaderText(String text) {
        mHeader.setText(text);
    }

    public void setHeaderVisibility(int visibility) {
        mHeader.setVisibility(visibility);
    }

    public void insertDataIntoLayout(List<ActivityDefinition> definitions, View.OnClickListener onClick) {
        // Keeps child 0, the header, and drops every earlier row so repeated calls don't pile up
        // rows; with only the header present, zero views are removed.
        removeViews(1, getChildCount() - 1);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ActivityDefinition definition : definitions) {
            View row = inflater.inflate(R.layout.activity_definition_item, this, false);
            TextView icon = row.findViewById(R.id.activity_definition_icon);
            // The icon is a text glyph looked up by the definition's icon key in the shared icon
            // map.
            icon.setText(ArgusIconMap.getInstance().get(definition.getIcon()));
            icon.setTextColor(definition.getIconColor());
            ((TextView) row.findViewById(R.id.activity_definition_title)).setText(definition.getTitle());
            row.setTag(definition);
            row.setOnClickListener(onClick);
            addView(row);
        }
    }
}
