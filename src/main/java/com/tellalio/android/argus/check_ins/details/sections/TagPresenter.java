/*
 * Rebuilds a view group as a set of outlined, rounded text chips, one per tag, using the two
 * colours set beforehand. Both colours are 0 until their setters run, so the setters should be
 * called before updateTagsInViewGroup.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;

import java.util.ArrayList;

/**
 * Draws tags as rounded chips, each with its icon and text.
 */
public class TagPresenter {

    private final Activity mActivity;
    private int mTagTextColor;
    private int mTagOvalAndIconColor;

    public TagPresenter(Activity activity) {
        mActivity = activity;
    }

    public void setTagTextColor(int color) {
        mTagTextColor = color;
    }

    public void setTagOvalAndIconColor(int color) {
        mTagOvalAndIconColor = color;
    }

    /**
     * Replaces the group's chips with one for each tag.
     */
    public void updateTagsInViewGroup(ViewGroup group, ArrayList<TagElement> tags) {
        // Clearing first means repeated calls replace the chips instead of adding to them.
        group.removeAllViews();
        // Every size derives from this 6 dp unit in pixels. If it came to 18, a chip would get 36
        // px side padding, 18 px top and bottom padding, a 72 px corner radius, an 18/3+1 = 7 px
        // stroke and 9 px margins, with integer division rounding down.
        int padding = (int) UiUtils.px(mActivity, 6);
        for (TagElement tag : tags) {
            TextView chip = new TextView(mActivity);
            chip.setText(ArgusIconMap.getInstance().get(tag.getIconName()) + " " + tag.getText());
            chip.setTextColor(mTagTextColor);
            chip.setPadding(2 * padding, padding, 2 * padding, padding);
            GradientDrawable oval = new GradientDrawable();
            oval.setCornerRadius(4 * padding);
            oval.setStroke(padding / 3 + 1, mTagOvalAndIconColor);
            chip.setBackground(oval);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            group.addView(chip, params);
        }
    }
}
