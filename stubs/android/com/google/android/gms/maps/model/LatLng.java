/*
 * Stand-in for Google Play services' LatLng (play-services-maps is not served here and needs its
 * device app): a point's latitude and longitude, with only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
