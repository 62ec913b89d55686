/*
 * Carries the completion step's extra data between screens as a Parcelable. A new bundle starts
 * with public privacy and empty lists. writeToParcel and CREATOR must write and read the same six
 * values in the same order.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.List;

/**
 * What the completion step adds to a check-in: a photo, who may see it, tags, tagged friends,
 * a place and a note.
 */
public class CheckInSocialDataBundle implements Parcelable {

    private Uri mImageUri;
    private int mPrivacy = Privacy.PUBLIC.getIntValue();
    private ArrayList<UserPointer> mTaggedUsers = new ArrayList<>();
    private Place mPlace;
    private ArrayList<String> mServerTags = new ArrayList<>();
    private String mNote;

    public CheckInSocialDataBundle() {
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public void setImageUri(Uri imageUri) {
        mImageUri = imageUri;
    }

    public int getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(int privacy) {
        mPrivacy = privacy;
    }

    public ArrayList<UserPointer> getTaggedUsers() {
        return mTaggedUsers;
    }

    public void setTaggedUsers(ArrayList<UserPointer> taggedUsers) {
        mTaggedUsers = taggedUsers;
    }

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    /**
     * The list itself is returned, so changes made through it stay in the bundle.
     */
    public ArrayList<String> getServerTags() {
        return mServerTags;
    }

    public void setServerTags(List<String> serverTags) {
        // Copies the given list, so later changes to the caller's list do not reach the bundle.
        mServerTags = new ArrayList<>(serverTags);
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mImageUri, flags);
        dest.writeInt(mPrivacy);
        dest.writeTypedList(mTaggedUsers);
        // The place crosses the parcel as a TaggablePlace holding only its name and location; a
        // null place is written as null and read back as null.
        dest.writeParcelable(mPlace == null ? null : new TaggablePlace(mPlace.getName(), mPlace.getLocation()), flags);
        dest.writeStringList(mServerTags);
        dest.writeString(mNote);
    }

    public static final Creator<CheckInSocialDataBundle> CREATOR = new Creator<CheckInSocialDataBundle>() {
        @Override
        public CheckInSocialDataBundle createFromParcel(Parcel source) {
            CheckInSocialDataBundle bundle = new CheckInSocialDataBundle();
            bundle.mImageUri = source.readParcelable(Uri.class.getClassLoader());
            bundle.mPrivacy = source.readInt();
            // readTypedList and readStringList fill the lists the new bundle already holds, so
            // those fields must be non-null when the bundle is constructed.
            source.readTypedList(bundle.mTaggedUsers, UserPointer.CREATOR);
            TaggablePlace place = source.readParcelable(TaggablePlace.class.getClassLoader());
            bundle.mPlace = place == null ? null : new Place(place.getName(), place.getLocation());
            source.readStringList(bundle.mServerTags);
            bundle.mNote = source.readString();
            return bundle;
        }

        @Override
        public CheckInSocialDataBundle[] newArray(int size) {
            return new CheckInSocialDataBundle[size];
        }
    };
}
