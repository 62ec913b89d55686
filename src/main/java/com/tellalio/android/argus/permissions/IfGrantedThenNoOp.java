/*
 * A single shared IfGrantedThen whose run does nothing by calling IfGrantedThenHelper.doNothing;
 * getInstance returns the one instance built eagerly.
 */
package com.tellalio.android.argus.permissions;

final class IfGrantedThenNoOp implements IfGrantedThen {

    private static final IfGrantedThen instance = new IfGrantedThenNoOp();

    private IfGrantedThenNoOp() {
    }

    public static IfGrantedThen getInstance() {
        return instance;
    }

    @Override
    public void run() {
        IfGrantedThenHelper.doNothing();
    }
}
