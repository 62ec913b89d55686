/*
 * Holds a check-in place's name and map position in final fields that the constructor sets once;
 * the getters return them as stored.
 */
package com.tellalio.android.argus.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The place a check-in was made at.
 */
public class Place {

    private final String mName;
    private final LatLng mLocation;

    public Place(String name, LatLng location) {
        mName = name;
        mLocation = location;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
