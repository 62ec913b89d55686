package com.tellalio.android.argus.permissions;

/**
 * Runs when a requested permission is not granted.
 */
public interface IfNotGrantedThen extends Runnable {

    IfNotGrantedThen DO_NOTHING = IfGrantedThenHelper::doNothing;
}
