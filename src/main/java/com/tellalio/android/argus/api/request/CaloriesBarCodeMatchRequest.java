package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.FoodSearchData;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the food of a barcode (404 when none has it), or with a name and calories names the food
 * of an unknown barcode.
 */
public class CaloriesBarCodeMatchRequest extends APIRequest<FoodSearchData> {

    public CaloriesBarCodeMatchRequest(String barcode) {
        super("GET", "foods/barcode/" + barcode, null, new TypeReference<FoodSearchData>() { });
    }

    public CaloriesBarCodeMatchRequest(String barcode, String name, double calories) {
        super("POST", "foods", food(barcode, name, calories), new TypeReference<FoodSearchData>() { });
    }

    private static Map<String, Object> food(String barcode, String name, double calories) {
        Map<String, Object> food = new HashMap<>();
        food.put("barcode", barcode);
        food.put("name", name);
        food.put("calories", calories);
        return food;
    }
}
