/*
 * Stand-in for Google Play services' Result (no registry serves it, and it needs its device app):
 * what a call answers, with its status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
