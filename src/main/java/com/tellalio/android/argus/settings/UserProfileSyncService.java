package com.tellalio.android.argus.settings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.utils.Log;

/**
 * Uploads the signed-in user's profile: at once and blocking, or as the command
 * {@code "Action"="Update"}, which uploads the profile kept on the device.
 */
public class UserProfileSyncService extends Service {

    private static final String LOG_TAG = "UserProfileSyncService";

    /**
     * Saves the profile on the backend and answers it as saved there; runs on the calling thread.
     */
    public static UserProfile forcedUploadOfUserProfile(UserProfile profile) throws APIException {
        return API.getInstance().callRequest(new UserProfileRequest(profile));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserProfile profile = UserProfileManager.getLoggedUserProfile();
        if (intent == null || !"Update".equals(intent.getStringExtra("Action")) || profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        API.getInstance().asyncCallRequest(new UserProfileRequest(profile), new API.OnAPIAsyncResponse<UserProfile>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                UserProfileManager.setLoggedUserProfile(response);
                stopSelf(startId);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                Log.w(LOG_TAG, "Could not upload the user profile", exception);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
