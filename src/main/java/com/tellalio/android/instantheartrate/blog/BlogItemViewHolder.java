/*
 * Looks up the cell's title, picture and premium marker once, when the holder is built, so binding
 * code can set them directly without searching the item view again; root is the whole item view.
 */
package com.tellalio.android.instantheartrate.blog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * An article's cell: its picture, title and, when locked, the crown.
 */
public class BlogItemViewHolder extends RecyclerView.ViewHolder {

    public final View root;
    public final TextView articleTitle;
    public final ImageView articleImage;
    public final View premium;

    public BlogItemViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        articleTitle = itemView.findViewById(R.id.blog_item_title);
        articleImage = itemView.findViewById(R.id.blog_item_image);
        premium = itemView.findViewById(R.id.blog_item_premium);
    }
}
