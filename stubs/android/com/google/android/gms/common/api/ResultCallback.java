/*
 * Stand-in for Google Play services' ResultCallback (no registry serves it, and it needs its
 * device app).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
