package com.tellalio.android.argus.check_ins.details.sections.fragments;

/**
 * The tags section of a check-in's details, named in the detail descriptors.
 */
public final class TagFragment {

    public static final String TAG = "TagFragment";

    private TagFragment() {
    }
}
