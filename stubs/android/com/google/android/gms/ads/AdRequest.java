/*
 * Stand-in for Google Play services' ad request (see AdView): it asks for nothing in particular.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
