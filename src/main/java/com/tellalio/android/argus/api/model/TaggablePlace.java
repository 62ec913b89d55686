/*
 * Holds a place the user can pick, as a name plus two doubles, and builds a new LatLng from the
 * doubles on each getLocation call. It passes between Android components as a Parcelable.
 * writeToParcel writes the name, then latitude, then longitude, and CREATOR reads them back in
 * that same order.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

/**
 * A place the user can tag a check-in with: its name and where it is.
 */
public class TaggablePlace implements Parcelable {

    private String name;
    private double latitude;
    private double longitude;

    public TaggablePlace() {
    }

    public TaggablePlace(String name, LatLng location) {
        this.name = name;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @JsonIgnore
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<TaggablePlace> CREATOR = new Creator<TaggablePlace>() {
        @Override
        public TaggablePlace createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readDouble is the latitude.
            // This matches the order writeToParcel uses, and swapping the writes would swap the
            // coordinates.
            return new TaggablePlace(source.readString(), new LatLng(source.readDouble(), source.readDouble()));
        }

        @Override
        public TaggablePlace[] newArray(int size) {
            return new TaggablePlace[size];
        }
    };
}
