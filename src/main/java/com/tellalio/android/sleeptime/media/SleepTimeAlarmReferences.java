/*
 * Holds the bundled alarm sounds as a title-to-raw-resource map plus the list of titles, both
 * filled once when the class loads and both unmodifiable.
 */
package com.tellalio.android.sleeptime.media;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm sounds bundled with the app: each title with its raw resource.
 */
public final class SleepTimeAlarmReferences {

    public static final Map<String, Integer> RESOURCES_MAP;
    public static final List<String> TITLES_LIST;

    static {
        // A LinkedHashMap keeps insertion order, so the titles list reads Alarm, then Chimes.
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("Alarm", R.raw.alarm);
        map.put("Chimes", R.raw.chimes);
        RESOURCES_MAP = Collections.unmodifiableMap(map);
        TITLES_LIST = Collections.unmodifiableList(new ArrayList<>(map.keySet()));
    }

    private SleepTimeAlarmReferences() {
    }
}
