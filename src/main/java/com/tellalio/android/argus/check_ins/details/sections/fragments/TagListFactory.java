package com.tellalio.android.argus.check_ins.details.sections.fragments;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.TextUtils;

import java.util.ArrayList;

/**
 * The tags offered for a check-in type and subtype, as its activity definition lists them,
 * followed by the cell that adds a tag of the user's own.
 */
public final class TagListFactory {

    private static final TagListFactory INSTANCE = new TagListFactory();

    private TagListFactory() {
    }

    public static TagListFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A new list each time, which the caller may change.
     */
    public ArrayList<TagElement> getTagsByType(String type, String subtype) {
        ArrayList<TagElement> tags = new ArrayList<>();
        ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
        if (definition != null && definition.getTags() != null) {
            for (String serverTag : definition.getTags()) {
                tags.add(new TagElement(TextUtils.capitalise(serverTag).toString(), "tag", serverTag, true));
            }
        }
        String add = ApplicationContextProvider.getApplicationContext().getString(R.string.tag_add_custom);
        tags.add(new TagElement(add, "CUSTOM_TAG", "CUSTOM_TAG", true));
        return tags;
    }
}
