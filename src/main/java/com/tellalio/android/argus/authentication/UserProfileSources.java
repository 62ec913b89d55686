package com.tellalio.android.argus.authentication;

import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;

/**
 * Where a profile can come from. {@link UserProfileRetriever} asks its sources in turn; a source
 * that has no profile answers null.
 */
public abstract class UserProfileSources {

    interface Callback {
        void onLoaded(UserProfile profile);
    }

    abstract void load(Callback callback);

    /**
     * The signed-in user's profile: the one kept on the device, else the backend's.
     */
    public static final UserProfileSources LOGGED = new UserProfileSources() {
        @Override
        void load(final Callback callback) {
            UserProfile kept = UserProfileManager.getLoggedUserProfile();
            if (kept != null || !SessionController.isUserLoggedIn()) {
                callback.onLoaded(kept);
                return;
            }
            API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                    UserProfileManager.setLoggedUserProfile(response);
                    callback.onLoaded(response);
                }

                @Override
                public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                    callback.onLoaded(null);
                }
            });
        }
    };

    /**
     * The profile used while nobody is signed in.
     */
    public static final UserProfileSources NOT_LOGGED = new UserProfileSources() {
        @Override
        void load(Callback callback) {
            callback.onLoaded(UserProfileManager.getNotLoggedUserProfile());
        }
    };

    /**
     * The profile kept in the bundle under the key; none for a null bundle.
     */
    public static UserProfileSources from(final Bundle bundle, final String key) {
        return new UserProfileSources() {
            @Override
            void load(Callback callback) {
                callback.onLoaded(bundle == null ? null : (UserProfile) bundle.getParcelable(key));
            }
        };
    }

    /**
     * The profile that the Intent carries under the key.
     */
    public static UserProfileSources from(final Intent intent, final String key) {
        return from(intent.getExtras(), key);
    }
}
