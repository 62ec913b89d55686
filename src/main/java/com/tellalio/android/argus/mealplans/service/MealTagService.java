/*
 * Declares the asynchronous read of the recipe filters as one list.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealTag;

import io.reactivex.Single;

import java.util.List;

/**
 * The recipe filters.
 */
public interface MealTagService {

    Single<List<MealTag>> tags();
}
