package com.tellalio.android.argus.api.model;

import java.util.Map;

/**
 * An exercise of a workout: its sets of reps, or of seconds when it has no reps, the rest after
 * each set, and its video's address.
 */
public class WorkoutExercises {

    public String name;
    public int sets;
    public int reps;
    public int duration;
    public int rest;
    public Map<String, String> exerciseVideoJson;

    public Map<String, String> getExerciseVideoJson() {
        return exerciseVideoJson;
    }
}
