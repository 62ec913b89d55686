package com.tellalio.android.argus.api.model;

/**
 * A food the backend knows: its id, name and calories in a serving.
 */
public class FoodSearchData {

    public String id;
    public String name;
    public double calories;

    public String getId() {
        return id;
    }
}
