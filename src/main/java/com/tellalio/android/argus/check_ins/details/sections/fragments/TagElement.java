/*
 * Holds one pickable tag as display text, icon name and server tag, plus a mutable selected flag.
 * All five values are written to a Parcel so that tags can be passed between components. The
 * no-argument constructor builds placeholders.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag that the user can pick: its text, icon name and the tag the server keeps. An empty
 * placeholder fills up the last row of the tag grid.
 */
public class TagElement implements Parcelable {

    private final String mText;
    private final String mIconName;
    private final String mServerTag;
    private final boolean mSelectable;
    /**
     * No constructor sets this flag, so every new tag starts unselected; only setSelected and
     * parcel restoring change it.
     */
    private boolean mSelected;

    /**
     * A placeholder.
     */
    public TagElement() {
        this("", "", "", false);
    }

    public TagElement(String text, String iconName, String serverTag, boolean selectable) {
        mText = text;
        mIconName = iconName;
        mServerTag = serverTag;
        mSelectable = selectable;
    }

    public String getText() {
        return mText;
    }

    public String getIconName() {
        return mIconName;
    }

    public String getServerTag() {
        return mServerTag;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isPlaceHolder() {
        // Empty text alone is not enough: a selectable element with empty text is not a
        // placeholder.
        return mText.isEmpty() && !mSelectable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR, and booleans are written as 1 or
        // 0.
        dest.writeString(mText);
        dest.writeString(mIconName);
        dest.writeString(mServerTag);
        dest.writeInt(mSelectable ? 1 : 0);
        dest.writeInt(mSelected ? 1 : 0);
    }

    public static final Creator<TagElement> CREATOR = new Creator<TagElement>() {
        @Override
        public TagElement createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three strings and the selectable flag
            // are read in the order written; the selected flag is read last.
            TagElement tag = new TagElement(source.readString(), source.readString(), source.readString(), source.readInt() == 1);
            tag.mSelected = source.readInt() == 1;
            return tag;
        }

        @Override
        public TagElement[] newArray(int size) {
            return new TagElement[size];
        }
    };
}
