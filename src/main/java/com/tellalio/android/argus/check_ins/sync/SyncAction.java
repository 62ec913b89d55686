package com.tellalio.android.argus.check_ins.sync;

/**
 * What happened to check-ins in the store.
 */
public enum SyncAction {
    INSERT,
    UPDATE,
    DELETE
}
