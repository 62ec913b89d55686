/*
 * Holds a user's profile in mostly boxed fields, where null means unset. The one-argument getters
 * return the caller's default while a field is null, and a few getters supply fixed fallbacks
 * instead. Jackson reads and writes the fields directly under their own names and skips nulls. The
 * shared ObjectMapperProvider mapper drives both the copy constructor and the parcel, so both go
 * through the same JSON. Picture and background are kept as strings and get a width query added
 * each time they are read, and premium status is fetched statically rather than stored.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.util.Date;
import java.util.List;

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

    /**
     * Field names are the JSON keys, because fields are auto-detected and getters and setters are
     * not. Renaming a field changes its key, so JSON written under the old name no longer fills
     * it.
     */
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
    private String lastName;
    private Double goalWeight;
    private Integer caloriesGoal;
    /**
     * These are public, so callers change them directly without setters. JSON still includes them
     * under these names when they are not null.
     */
    public List<String> favouriteRecipes;
    public String selectedMealPlan;
    public String suggestedMealPlan;
    private UnitsType units;
    private Boolean savePhotosToGallery;
    private String name;
    private String about;
    private Double weight;
    private Long weightTimestamp;
    private Double height;
    private Date birthday;
    private Gender gender;
    private BodyType bodyType;
    private LocationClientType locationClientType;
    private Boolean automaticStrideCalculation;
    private Double walkingStrideLength;
    private Double runningStrideLength;
    private Boolean heartHealthProgram;
    private String background;

    /**
     * Leaves every field null, so a JSON reader can fill it in afterwards.
     */
    public UserProfile() {
    }

    /**
     * A copy of the profile.
     */
    public UserProfile(UserProfile profile) {
        // Copies by writing the source to JSON and reading that JSON back into this new instance
        // with readerForUpdating. The copy therefore gets fresh lists and dates rather than shared
        // ones, and fields that are null in the source are left out of the JSON and stay null
        // here.
        try {
            ObjectMapperProvider.getSharedJsonInstance().readerForUpdating(this).readValue(ObjectMapperProvider.toJson(profile));
        } catch (IOException e) {
            // Turns the checked read failure into an unchecked one, so callers of the copy
            // constructor need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /** The body weight in kilograms, or null. */
    public Double getWeight() {
        return weight;
    }

    /**
     * Takes a primitive, so this can set the weight but never clear it back to null; setHeight, by
     * contrast, accepts null.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /** When the weight was measured. */
    public long getWeightTimestamp(long defaultValue) {
        // A stored timestamp wins, and the given default is returned only while none is stored.
        return weightTimestamp == null ? defaultValue : weightTimestamp;
    }

    public void setWeightTimestamp(long weightTimestamp) {
        this.weightTimestamp = weightTimestamp;
    }

    /** The height in metres, or null. */
    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public BodyType getBodyType() {
        return bodyType;
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public UnitsType getUnits() {
        return units;
    }

    public void setUnits(UnitsType units) {
        this.units = units;
    }

    public LocationClientType getLocationClientType() {
        return locationClientType;
    }

    /**
     * Follows the same pattern as the other getters that take a default: the stored value is
     * returned when set, and the argument only while the field is null.
     */
    public LocationClientType getLocationClientType(LocationClientType defaultValue) {
        return locationClientType == null ? defaultValue : locationClientType;
    }

    public void setLocationClientType(LocationClientType locationClientType) {
        this.locationClientType = locationClientType;
    }

    public Boolean isAutomaticStrideCalculationEnabled() {
        return automaticStrideCalculation;
    }

    public boolean isAutomaticStrideCalculationEnabled(boolean defaultValue) {
        return automaticStrideCalculation == null ? defaultValue : automaticStrideCalculation;
    }

    public void setAutomaticStrideCalculationEnabled(Boolean enabled) {
        automaticStrideCalculation = enabled;
    }

    /** The walking stride in metres, or null. */
    public Double getWalkingStrideLength() {
        return walkingStrideLength;
    }

    public void setWalkingStrideLength(Double length) {
        walkingStrideLength = length;
    }

    /** The running stride in metres, or null. */
    public Double getRunningStrideLength() {
        return runningStrideLength;
    }

    public void setRunningStrideLength(Double length) {
        runningStrideLength = length;
    }

    /** A walking stride of 41.5 % of the height (1.7 m when unknown). */
    public Double computeApproximateWalkingStrideLength() {
        // For a height of 1.8 this gives 1.8 × 0.415 = 0.747. With no height it gives 1.7 × 0.415
        // = 0.7055.
        return (height == null ? 1.7 : height) * 0.415;
    }

    /** A running stride of 65 % of the height (1.7 m when unknown). */
    public Double computeApproximateRunningStrideLength() {
        // For a height of 1.8 this gives 1.8 × 0.65 = 1.17. With no height it gives 1.7 × 0.65 =
        // 1.105.
        return (height == null ? 1.7 : height) * 0.65;
    }

    public Boolean isSavePhotosToGalleryEnabled() {
        return savePhotosToGallery;
    }

    public void setSavePhotosToGalleryEnabled(Boolean enabled) {
        savePhotosToGallery = enabled;
    }

    /** Whether the heart-health circles show on the dashboard, or null. */
    public Boolean isHeartHealthProgram() {
        return heartHealthProgram;
    }

    public void setHeartHealthProgram(Boolean enabled) {
        heartHealthProgram = enabled;
    }

    public void setPictureUri(Uri pictureUri) {
        // Keeps the Uri as its string so it serializes as text. A null Uri clears the picture, and
        // getPictureUri parses the string back.
        picture = pictureUri == null ? null : pictureUri.toString();
    }

    public void setBackgroundUri(Uri backgroundUri) {
        background = backgroundUri == null ? null : backgroundUri.toString();
    }

    /**
     * The background picture, asked for at the given width; null when the user has none.
     */
    public Uri getBackgroundUri(int widthPx) {
        // The stored string is left unchanged; sized adds the width only to the returned Uri.
        return background == null ? null : sized(background, widthPx);
    }

    /**
     * The first name; an empty text when unset.
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public Double getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(Double goalWeight) {
        this.goalWeight = goalWeight;
    }

    /**
     * The daily calories the user aims at; 2000 when unset.
     */
    public int getCaloriesGoal() {
        return caloriesGoal == null ? 2000 : caloriesGoal;
    }

    public void setCaloriesGoal(int caloriesGoal) {
        // Takes a primitive, so once set the goal cannot return to null, and the 2000 fallback no
        // longer applies.
        this.caloriesGoal = caloriesGoal;
    }

    public boolean hasNoFavouriteRecipes() {
        // A null list and an empty one both count as having no favourites.
        return favouriteRecipes == null || favouriteRecipes.isEmpty();
    }

    public String getLastName() {
        // Unlike getFirstName, this returns null rather than empty text when unset.
        return lastName;
    }

    public UnitsType getUnitsOrDefault() {
        // getUnits gives null when unset, while this gives DEFAULT instead.
        return units == null ? UnitsType.DEFAULT : units;
    }

    public boolean isSavePhotosToGalleryEnabled(boolean defaultValue) {
        return savePhotosToGallery == null ? defaultValue : savePhotosToGallery;
    }

    /**
     * The signed-in user's premium status, as last checked.
     */
    public static PremiumStatus getPremiumStatus() {
        // Static and independent of any profile's fields, so every instance reports the same
        // status, which comes from PremiumStatusHandler.
        return PremiumStatusHandler.getPremiumStatus();
    }

    /**
     * The user's picture, asked for at the given width; null when the user has none.
     */
    public Uri getPictureUri(int widthPx) {
        return picture == null ? null : sized(picture, widthPx);
    }

    private static Uri sized(String picture, int widthPx) {
        // Parses the stored text and appends a width query parameter, keeping any query already
        // there. For example, a picture ending in p.jpg?v=2 with a width of 300 comes back ending
        // in p.jpg?v=2&width=300.
        return Uri.parse(picture).buildUpon().appendQueryParameter("width", String.valueOf(widthPx)).build();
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
        // Takes a primitive, so the volume can be set but not cleared back to null.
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
        // Writes the whole profile as one JSON string from the shared mapper, so null fields are
        // left out. CREATOR must read exactly one string back, and any field the JSON drops does
        // not survive the parcel.
        dest.writeString(ObjectMapperProvider.toJson(this));
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            // Reads the single JSON string that writeToParcel wrote and builds a new profile from
            // it, leaving absent fields null.
            return ObjectMapperProvider.fromJson(source.readString(), UserProfile.class);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
