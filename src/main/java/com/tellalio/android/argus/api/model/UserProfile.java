package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * A user's profile as the backend keeps it: who the user is and the alarm settings. Unset values
 * are null. It travels between screens as a Parcelable and to the backend as JSON.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile implements Parcelable {

    private String id;
    private String email;
    private String ringtone;
    private Double ringtoneVolume;
    private Boolean snoozeEnabled;
    private Integer snoozeDuration;
    private SnoozeType snoozeType;
    private Boolean vibrateEnabled;
    private Integer wakeUpPhase;
    private String picture;
    private String firstName;
    private UnitsType units;
    private Boolean savePhotosToGallery;

    public UserProfile() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The first name; an empty text when unset.
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public UnitsType getUnitsOrDefault() {
        return units == null ? UnitsType.DEFAULT : units;
    }

    public boolean isSavePhotosToGalleryEnabled(boolean defaultValue) {
        return savePhotosToGallery == null ? defaultValue : savePhotosToGallery;
    }

    /**
     * The signed-in user's premium status, as last checked.
     */
    public static PremiumStatus getPremiumStatus() {
        return PremiumStatusHandler.getPremiumStatus();
    }

    /**
     * The user's picture, asked for at the given width; null when the user has none.
     */
    public Uri getPictureUri(int widthPx) {
        return picture == null ? null
                : Uri.parse(picture).buildUpon().appendQueryParameter("width", String.valueOf(widthPx)).build();
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public Double getRingtoneVolume() {
        return ringtoneVolume;
    }

    public void setRingtoneVolume(double ringtoneVolume) {
        this.ringtoneVolume = ringtoneVolume;
    }

    public Boolean isSnoozeEnabled() {
        return snoozeEnabled;
    }

    public boolean isSnoozeEnabled(boolean defaultValue) {
        return snoozeEnabled == null ? defaultValue : snoozeEnabled;
    }

    public void setSnoozeEnabled(Boolean snoozeEnabled) {
        this.snoozeEnabled = snoozeEnabled;
    }

    public Integer getSnoozeDuration() {
        return snoozeDuration;
    }

    public int getSnoozeDuration(int defaultValue) {
        return snoozeDuration == null ? defaultValue : snoozeDuration;
    }

    public void setSnoozeDuration(Integer snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    public SnoozeType getSnoozeType() {
        return snoozeType;
    }

    public SnoozeType getSnoozeType(SnoozeType defaultValue) {
        return snoozeType == null ? defaultValue : snoozeType;
    }

    public void setSnoozeType(SnoozeType snoozeType) {
        this.snoozeType = snoozeType;
    }

    public Boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setVibrateEnabled(Boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public Integer getWakeUpPhase() {
        return wakeUpPhase;
    }

    public void setWakeUpPhase(Integer wakeUpPhase) {
        this.wakeUpPhase = wakeUpPhase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ObjectMapperProvider.toJson(this));
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return ObjectMapperProvider.fromJson(source.readString(), UserProfile.class);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
