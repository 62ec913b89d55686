package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.Comparator;

/**
 * Orders definitions by their priority, highest first, then by title.
 */
public class ActivityDefinitionByPriorityComparator implements Comparator<ActivityDefinition> {

    @Override
    public int compare(ActivityDefinition first, ActivityDefinition second) {
        int byPriority = Integer.compare(second.getPriority(), first.getPriority());
        return byPriority != 0 ? byPriority : first.getTitle().compareTo(second.getTitle());
    }
}
