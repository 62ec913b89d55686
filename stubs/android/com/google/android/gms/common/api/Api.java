/*
 * Stand-in for Google Play services' Api (no registry serves it, and it needs its device app):
 * the name of an API a client asks for.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }
}
