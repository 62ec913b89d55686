/*
 * An immutable, ordered group of permissions that are requested together. The group can be
 * iterated, turned into the platform's permission strings, and asked for a request behavior.
 * Preset holds the fixed groups used by features.
 */
package com.tellalio.android.argus.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Several permissions asked for at once; granted only when all are.
 */
public final class Permissions implements Iterable<Permission> {

    /**
     * The sets the app's features ask for.
     */
    public static final class Preset {
        public static final Permissions EXTERNAL_STORAGE = new Permissions(Permission.READ_STORAGE, Permission.WRITE_STORAGE);
        /**
         * Camera comes first here, so behavingAsUsual for this preset uses the camera's behavior.
         */
        public static final Permissions SETTING_PICTURES = new Permissions(Permission.CAMERA, Permission.READ_STORAGE, Permission.WRITE_STORAGE);
        public static final Permissions FIT_DATA = new Permissions(Permission.GET_ACCOUNTS, Permission.BODY_SENSORS);

        private Preset() {
        }
    }

    private final List<Permission> mPermissions;

    public Permissions(Permission... permissions) {
        // The list cannot be changed through this class, so iteration and getIdentifiers always
        // see the constructor's order.
        mPermissions = Collections.unmodifiableList(Arrays.asList(permissions));
    }

    @Override
    public Iterator<Permission> iterator() {
        // Because the list is unmodifiable, remove() on this iterator throws.
        return mPermissions.iterator();
    }

    public Collection<String> getIdentifiers() {
        // Builds a new list on every call, in constructor order and with duplicates kept.
        List<String> identifiers = new ArrayList<>();
        for (Permission permission : mPermissions) {
            identifiers.add(permission.permissionId);
        }
        return identifiers;
    }

    /**
     * The usual behavior of the first permission of the set.
     */
    public PermissionRequestBehavior behavingAsUsual() {
        // Only the first permission counts, so constructor order decides the result, and an empty
        // group throws IndexOutOfBoundsException.
        return mPermissions.get(0).behavingAsUsual();
    }
}
