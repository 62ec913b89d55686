package com.tellalio.android.argus.mealplans.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question of the meal-plan test and its answers, each of which may speak for a plan.
 */
public class Question implements Serializable {

    public static class Answer implements Serializable {
        public String id;
        public String text;
        public String planId;
    }

    public String id;
    public String title;
    public String pictureUrl;
    public List<Answer> answers;
}
