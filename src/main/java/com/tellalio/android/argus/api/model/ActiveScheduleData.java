package com.tellalio.android.argus.api.model;

/**
 * The user's schedule of a workout program: its id, the program's name and its first day.
 */
public class ActiveScheduleData {

    public String id;
    public String program;
    public long start;
}
