/*
 * Builds a bodiless GET of foods/ followed by the id, joined as given. The answer parses as one
 * FoodSearchData.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.FoodSearchData;

/**
 * Reads a food by its id.
 */
public class FoodRequest extends APIRequest<FoodSearchData> {

    public FoodRequest(String id) {
        super("GET", "foods/" + id, null, new TypeReference<FoodSearchData>() { });
    }
}
