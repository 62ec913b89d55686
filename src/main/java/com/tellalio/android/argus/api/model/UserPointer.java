/*
 * Identifies another user by an id and a display name. It implements AbstractUserPointer's
 * accessors with those same two fields. JSON maps straight onto the fields, a parcel carries the
 * id and then the name, and equality depends on the id alone.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.tellalio.android.argus.community.AbstractUserPointer;

/**
 * Another user, by id and the name shown for them, as a check-in tags them; or a friend
 * request, by its id and the name of who sent it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class UserPointer extends AbstractUserPointer implements Parcelable {

    /**
     * Fields are auto-detected and getters are not, so JSON carries exactly the keys id and name.
     * getPointerId and friends add nothing to the JSON.
     */
    private String id;
    private String name;

    public UserPointer() {
    }

    public UserPointer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getPointerId() {
        return id;
    }

    @Override
    public String getPointerName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Two pointers with the same id are equal whatever their names. equals and hashCode both
        // call methods on id, so they need a non-null id.
        return other instanceof UserPointer && id.equals(((UserPointer) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<UserPointer> CREATOR = new Creator<UserPointer>() {
        @Override
        public UserPointer createFromParcel(Parcel source) {
            // Reads the id before the name, in the same order writeToParcel writes them.
            return new UserPointer(source.readString(), source.readString());
        }

        @Override
        public UserPointer[] newArray(int size) {
            return new UserPointer[size];
        }
    };
}
