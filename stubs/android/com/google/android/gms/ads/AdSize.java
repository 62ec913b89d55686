/*
 * Stand-in for Google Play services' ad size (see AdView): width and height in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public AdSize(int width, int height) {
    }
}
