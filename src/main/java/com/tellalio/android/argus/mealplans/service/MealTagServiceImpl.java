/*
 * Serves the tags by reading them from DataSource under the "tags" key each time the Single is
 * subscribed.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealTag;
import com.tellalio.android.argus.mealplans.repository.DataSource;

import io.reactivex.Single;

import java.util.List;

/**
 * The recipe filters of the meal plans' data.
 */
public class MealTagServiceImpl implements MealTagService {

    /**
     * Each call creates a new instance, and nothing is cached between instances.
     */
    public static MealTagService newInstance() {
        return new MealTagServiceImpl();
    }

    @Override
    public Single<List<MealTag>> tags() {
        // fromCallable defers the read until subscription, repeats it for each subscriber, and
        // turns an exception from the read into the Single's error.
        return Single.fromCallable(() -> DataSource.read("tags", MealTag.class));
    }
}
