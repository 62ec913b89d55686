package com.tellalio.android.argus.check_ins.details;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

/**
 * One cell of the tag grid: the tag's icon and text, highlighted while selected.
 */
public class TagViewHolder {

    private final TextView mIcon;
    private final TextView mText;
    private final View mCell;

    public TagViewHolder(View view) {
        mCell = view.findViewById(R.id.tag_element_cell);
        mIcon = view.findViewById(R.id.tag_element_icon);
        mText = view.findViewById(R.id.tag_element_text);
    }

    public void fill(TagElement tag) {
        mIcon.setText(tag.isPlaceHolder() ? "" : ArgusIconMap.getInstance().get(tag.getIconName()));
        mText.setText(tag.getText());
        mCell.setSelected(tag.isSelected());
        mCell.setOnClickListener(null);
        mCell.setOnLongClickListener(null);
    }

    /**
     * The cell hears clicks and long clicks, carrying the item's position as its tag.
     */
    public void attachOnClickListener(View.OnClickListener onClick, View.OnLongClickListener onLongClick, int position) {
        mCell.setTag(String.valueOf(position));
        mCell.setOnClickListener(onClick);
        mCell.setOnLongClickListener(onLongClick);
    }
}
