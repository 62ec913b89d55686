/*
 * Parses a JSON list of activity definitions from the app assets on first use, keeps it read-only
 * in a lazily built singleton, and looks definitions up by type and optional subtype.
 */
package com.tellalio.android.argus.check_ins.details;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * The catalogue of activity definitions, read once from the app's asset
 * {@code activity_definitions.json}.
 */
public final class ActivityDefinitionsProvider {

    private static final String ASSET = "activity_definitions.json";
    private static ActivityDefinitionsProvider sInstance;

    private final List<ActivityDefinition> mActivities;

    private ActivityDefinitionsProvider(List<ActivityDefinition> activities) {
        // Callers get a view that throws on any attempt to modify it.
        mActivities = Collections.unmodifiableList(activities);
    }

    /**
     * Synchronized so two threads cannot both see sInstance as null and parse the asset twice.
     */
    public static synchronized ActivityDefinitionsProvider getInstance() {
        if (sInstance == null) {
            // try-with-resources closes the asset stream after parsing, whether parsing succeeds
            // or throws.
            try (InputStream in = ApplicationContextProvider.getApplicationContext().getAssets().open(ASSET)) {
                sInstance = new ActivityDefinitionsProvider(ObjectMapperProvider.getSharedJsonInstance()
                        .readValue(in, new TypeReference<List<ActivityDefinition>>() { }));
            } catch (IOException e) {
                // A read or parse failure leaves sInstance null, so the next call tries the asset
                // again.
                throw new IllegalStateException("Unreadable " + ASSET, e);
            }
        }
        return sInstance;
    }

    public List<ActivityDefinition> getActivities() {
        return mActivities;
    }

    /**
     * The definition of the type and subtype; a null subtype takes the first of the type. Null
     * when there is none.
     */
    public ActivityDefinition getActivityForType(String type, String subtype) {
        // Example: with entries (A,x) then (A,y), type A gives (A,x) for subtype null, (A,y) for
        // subtype y, and null for subtype z.
        for (ActivityDefinition definition : mActivities) {
            if (definition.getType().equals(type) && (subtype == null || subtype.equals(definition.getSubtype()))) {
                return definition;
            }
        }
        return null;
    }
}
