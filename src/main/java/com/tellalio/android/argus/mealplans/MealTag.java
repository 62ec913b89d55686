package com.tellalio.android.argus.mealplans;

/**
 * A recipe filter: the recipes with its tag, or when inverted the recipes without it.
 */
public class MealTag {

    public String name;
    public String tag;
    public boolean inverted;

    public boolean isInverted() {
        return inverted;
    }

    public String filterValue() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MealTag && tag.equals(((MealTag) other).tag) && inverted == ((MealTag) other).inverted;
    }

    @Override
    public int hashCode() {
        return tag.hashCode() * 2 + (inverted ? 1 : 0);
    }
}
