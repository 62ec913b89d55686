package com.tellalio.android.argus.mealplans.model;

import java.util.List;
import java.util.Map;

/**
 * Which recipe each meal of each day of a plan uses, by id; made by a version of the generator.
 */
public class MealPlanSpec {

    public int version;
    public List<Map<String, String>> days;
}
