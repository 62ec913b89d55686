/*
 * Stand-in for Google Play services' Scope (no registry serves it, and it needs its device app):
 * an OAuth scope a client asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }
}
