package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What a check-in detail layout holds: the sections shown (by fragment name) and how its tags
 * look and are captioned.
 */
public class CheckInFragmentsDescriptor {

    private final int mTagTextColorId;
    private final int mOvalAndTagColorId;
    private final int mTagTextId;
    private final int mTagDialogTextId;
    private final String mTagEditScreenIconId;
    private final Set<String> mFragments;

    CheckInFragmentsDescriptor(@ColorRes int tagTextColorId, @ColorRes int ovalAndTagColorId, @StringRes int tagTextId,
                               @StringRes int tagDialogTextId, String tagEditScreenIconId, String... fragments) {
        mTagTextColorId = tagTextColorId;
        mOvalAndTagColorId = ovalAndTagColorId;
        mTagTextId = tagTextId;
        mTagDialogTextId = tagDialogTextId;
        mTagEditScreenIconId = tagEditScreenIconId;
        mFragments = new HashSet<>(Arrays.asList(fragments));
    }

    @ColorRes
    public int getTagTextColorId() {
        return mTagTextColorId;
    }

    @ColorRes
    public int getOvalAndTagColorId() {
        return mOvalAndTagColorId;
    }

    @StringRes
    public int getTagTextId() {
        return mTagTextId;
    }

    @StringRes
    public int getTagDialogTextId() {
        return mTagDialogTextId;
    }

    /** The icon name (of ArgusIconMap) of the tag row. */
    public String getTagEditScreenIconId() {
        return mTagEditScreenIconId;
    }

    /**
     * The section of the name when the layout holds it, else null.
     */
    public Object getFragment(String name) {
        return mFragments.contains(name) ? name : null;
    }
}
