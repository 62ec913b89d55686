/*
 * Holds a fixed map from layout name to CheckInFragmentsDescriptor, filled once in the eagerly
 * built singleton. Lookups for any name the map lacks get the sports descriptor.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The descriptors of the check-in detail layouts, by the layout names that the activity
 * definitions give; an unknown name gets the sports layout.
 */
public final class DetailDescriptorResolver {

    private static final String DEFAULT = "AZAggSportCheckIn";
    private static final DetailDescriptorResolver INSTANCE = new DetailDescriptorResolver();

    private final Map<String, CheckInFragmentsDescriptor> mDescriptors = new HashMap<>();

    private DetailDescriptorResolver() {
        // The sports layout shows the tags, community and location sections. The measurement
        // layout below differs in its tag colour and texts and leaves out the community section.
        mDescriptors.put(DEFAULT, new CheckInFragmentsDescriptor(R.color.tag_text, R.color.tag_sport,
                R.string.tag_caption_sport, R.string.add_tags_fragment_information_sport, "tag",
                TagFragment.TAG, "CommunityFragment", "LocationFragment"));
        mDescriptors.put("AZMeasurementCheckIn", new CheckInFragmentsDescriptor(R.color.tag_text, R.color.tag_measurement,
                R.string.tag_caption_measurement, R.string.add_tags_fragment_information_measurement, "tag",
                TagFragment.TAG, "LocationFragment"));
    }

    public static DetailDescriptorResolver getInstance() {
        return INSTANCE;
    }

    public CheckInFragmentsDescriptor get(String key) {
        CheckInFragmentsDescriptor descriptor = mDescriptors.get(key);
        // An unknown or null key finds no entry in the HashMap and falls back to DEFAULT, which
        // the constructor always adds, so the result is never null.
        return descriptor != null ? descriptor : mDescriptors.get(DEFAULT);
    }
}
