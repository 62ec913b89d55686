/*
 * Builds a bodiless GET for places near a point and reads the answer as a list of TaggablePlace.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.gms.maps.model.LatLng;
import com.tellalio.android.argus.api.model.TaggablePlace;

import java.util.List;

/**
 * Reads the named places near a point, nearest first.
 */
public class PlacesRequest extends APIRequest<List<TaggablePlace>> {

    public PlacesRequest(LatLng location) {
        // The coordinates go into the query as Java's default double text. For example, 51.5 and
        // -0.12 give places?latitude=51.5&longitude=-0.12.
        super("GET", "places?latitude=" + location.latitude + "&longitude=" + location.longitude, null,
                new TypeReference<List<TaggablePlace>>() { });
    }
}
