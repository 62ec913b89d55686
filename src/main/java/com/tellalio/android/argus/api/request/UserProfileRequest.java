/*
 * Both constructors target the profile path: with no argument it is a GET with no body, and with a
 * profile it is a PUT sending that profile; either answer is read as a UserProfile.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Reads the signed-in user's profile, or saves the one given.
 */
public class UserProfileRequest extends APIRequest<UserProfile> {

    public UserProfileRequest() {
        super("GET", "profile", null, new TypeReference<UserProfile>() { });
    }

    public UserProfileRequest(UserProfile profile) {
        super("PUT", "profile", profile, new TypeReference<UserProfile>() { });
    }
}
