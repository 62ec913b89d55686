/*
 * Gives a static method that does nothing, and is itself an empty Runnable.
 */
package com.tellalio.android.argus.permissions;

public class IfGrantedThenHelper implements Runnable {

    static void doNothing() {
        /** doesn't do anything*/
    }

    @Override
    public void run() {
    }
}
