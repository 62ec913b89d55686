package com.tellalio.android.argus.fab;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

/**
 * The views of one quick-add option, with its place on the menu's arc (from 1).
 */
public class FabMenuViewHolder {

    public final View view;
    public final int itemNo;
    @BindView(R.id.fab_item_icon) protected TextView fabIcon;
    @BindView(R.id.fab_item_text) protected TextView fabText;
    @BindView(R.id.fab_item_background) protected View itemBackground;

    public FabMenuViewHolder(View view, int itemNo) {
        this.view = view;
        this.itemNo = itemNo;
        ButterKnife.bind(this, view);
    }
}
