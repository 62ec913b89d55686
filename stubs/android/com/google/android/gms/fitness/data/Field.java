/*
 * Stand-in for Google Play services' Field (no registry serves it, and it needs its device app).
 */
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_BPM = new Field("bpm");

    private final String mName;

    private Field(String name) {
        mName = name;
    }
}
