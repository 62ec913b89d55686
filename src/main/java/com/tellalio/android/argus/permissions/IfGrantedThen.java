package com.tellalio.android.argus.permissions;

/**
 * Runs once a requested permission is granted.
 */
public interface IfGrantedThen extends Runnable {

    IfGrantedThen DO_NOTHING = IfGrantedThenNoOp.getInstance();
}
