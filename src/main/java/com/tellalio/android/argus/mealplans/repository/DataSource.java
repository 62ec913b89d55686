/*
 * Reads plans, recipes and test questions from the "meal_plans.json" asset, each from a named
 * top-level section. It keeps the test and each plan's spec as JSON strings in the "MealPlans"
 * preferences. Most getters return Rx sources built with fromCallable, so the reading happens on
 * subscription. getMealPlanSpec is the exception: it reads the preference at call time.
 * updateCache does nothing.
 */
package com.tellalio.android.argus.mealplans.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The meal plans, recipes, tags and test shipped with the app (assets/meal_plans.json), and the
 * plans' specs and the test as kept on the device.
 */
public class DataSource {

    private static final String KEY_TEST = "test";
    /**
     * Same preferences file that MealPlansFragment uses for its overlay flag; the keys differ.
     */
    private final SharedPreferences mPreferences = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences("MealPlans", Context.MODE_PRIVATE);

    /**
     * The items of the data file's section.
     */
    public static <T> List<T> read(String section, Class<T> type) throws IOException {
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        List<T> items = new ArrayList<>();
        // Each call opens and parses the whole file, and try-with-resources closes the stream even
        // on failure.
        try (InputStream in = ApplicationContextProvider.getApplicationContext().getAssets().open("meal_plans.json")) {
            // The section must be present in the file; each of its elements is converted to the
            // given type.
            for (JsonNode item : mapper.readTree(in).get(section)) {
                items.add(mapper.treeToValue(item, type));
            }
        }
        return items;
    }

    public Single<MealPlanTest> getMealPlantest() {
        return Single.fromCallable(() -> {
            // A kept test takes priority over the questions in the asset.
            String kept = mPreferences.getString(KEY_TEST, null);
            if (kept != null) {
                return ObjectMapperProvider.getSharedJsonInstance().readValue(kept, MealPlanTest.class);
            }
            MealPlanTest test = new MealPlanTest();
            test.questions = read("questions", com.tellalio.android.argus.mealplans.model.Question.class);
            return test;
        });
    }

    public void updateCacheTest(MealPlanTest test) {
        // Overwrites any earlier kept test, which getMealPlantest then returns instead of the
        // asset.
        mPreferences.edit().putString(KEY_TEST, ObjectMapperProvider.toJson(test)).apply();
    }

    public Observable<List<MealPlan>> getMealPlans() {
        return Observable.fromCallable(() -> read("plans", MealPlan.class));
    }

    public Observable<List<MealPlanRecipe>> getRecipes() {
        return Observable.fromCallable(() -> read("recipes", MealPlanRecipe.class));
    }

    /**
     * The plan's spec as kept, or none.
     */
    public Observable<MealPlanSpec> getMealPlanSpec(String planName) {
        // The preference is read when this method is called, not on subscribe. With no kept spec,
        // the result completes without emitting anything.
        String kept = mPreferences.getString("spec " + planName, null);
        return kept == null ? Observable.empty() : Observable.fromCallable(
                () -> ObjectMapperProvider.getSharedJsonInstance().readValue(kept, MealPlanSpec.class));
    }

    public void cacheSpec(String planName, MealPlanSpec spec) {
        // Uses the same "spec " plus plan name key that getMealPlanSpec reads, so one spec is kept
        // per plan name.
        mPreferences.edit().putString("spec " + planName, ObjectMapperProvider.toJson(spec)).apply();
    }

    /**
     * The shipped file stays the source of plans and recipes, so nothing more is kept.
     */
    public void updateCache(List<MealPlan> plans, Collection<MealPlanRecipe> recipes) {
    }
}
