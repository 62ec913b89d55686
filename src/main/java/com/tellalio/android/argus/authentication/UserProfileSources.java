package com.tellalio.android.argus.authentication;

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
}
