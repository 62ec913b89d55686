package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * Keeps two profiles on the device: the signed-in user's, as last read from the backend, and
 * the one used while nobody is signed in.
 */
public final class UserProfileManager {

    private static final String LOG_TAG = "UserProfileManager";
    private static final String PREFERENCES_NAME = "UserProfiles";
    private static final String KEY_LOGGED = "logged";
    private static final String KEY_NOT_LOGGED = "not logged";

    private UserProfileManager() {
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static UserProfile read(String key) {
        return ObjectMapperProvider.fromJson(preferences().getString(key, null), UserProfile.class);
    }

    private static void write(String key, UserProfile profile) {
        preferences().edit().putString(key, profile == null ? null : ObjectMapperProvider.toJson(profile)).commit();
    }

    public static UserProfile getLoggedUserProfile() {
        return read(KEY_LOGGED);
    }

    public static void setLoggedUserProfile(UserProfile profile) {
        write(KEY_LOGGED, profile);
    }

    /**
     * The profile of the signed-out user; a blank one until it is first saved.
     */
    public static UserProfile getNotLoggedUserProfile() {
        UserProfile profile = read(KEY_NOT_LOGGED);
        return profile == null ? new UserProfile() : profile;
    }

    /**
     * Saves the signed-in user's profile on the device and on the backend, and any other
     * profile as the signed-out one.
     */
    public static void saveUserProfile(UserProfile profile) {
        Session session = SessionController.getDefaultSession();
        if (session == null || !session.getUserId().equals(profile.getId())) {
            write(KEY_NOT_LOGGED, profile);
            return;
        }
        setLoggedUserProfile(profile);
        API.getInstance().asyncCallRequest(new UserProfileRequest(profile), new API.OnAPIAsyncResponse<UserProfile>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
            }

            @Override
            public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                Log.w(LOG_TAG, "Could not upload the user profile", exception);
            }
        });
    }
}
