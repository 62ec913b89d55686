package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.settings.SettingsHelper;

/**
 * Fetches a user profile from the first of its sources that has one and hands it to the listener
 * on the main thread, always later than the call, so callers may retrieve before their views
 * exist. With a {@link SettingsHelper}, the helper gets the profile first, unless it holds one
 * already, and edits it; saving then saves the helper's profile.
 */
public class UserProfileRetriever {

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile profile);
    }

    private UserRetrieveListener mListener;
    private final SettingsHelper mSettingsHelper;
    private UserProfile mProfile;
    private boolean mDefaultProfile;

    public UserProfileRetriever() {
        this(null);
    }

    public UserProfileRetriever(SettingsHelper settingsHelper) {
        mSettingsHelper = settingsHelper;
    }

    public void setRetrieveListener(UserRetrieveListener listener) {
        mListener = listener;
    }

    /**
     * The signed-in user's profile, or the signed-out one.
     */
    public void retrieveCurrentProfile() {
        retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
    }

    public void retrieve(UserProfileSources... sources) {
        retrieve(new Handler(Looper.getMainLooper()), sources, 0);
    }

    private void retrieve(final Handler handler, final UserProfileSources[] sources, final int index) {
        if (index == sources.length) {
            return;
        }
        sources[index].load(profile -> {
            if (profile == null) {
                retrieve(handler, sources, index + 1);
            } else {
                handler.post(() -> {
                    mProfile = profile;
                    mDefaultProfile = sources[index] == UserProfileSources.NOT_LOGGED;
                    if (mSettingsHelper != null && mSettingsHelper.getUserProfile() == null) {
                        mSettingsHelper.setUserProfile(profile);
                    }
                    if (mListener != null) {
                        mListener.onRetrieved(profile);
                    }
                });
            }
        });
    }

    /**
     * The profile of the first source that has one at once (a kept profile, not the backend's),
     * which saving then saves.
     */
    public UserProfile forceRetrieve(UserProfileSources... sources) {
        final UserProfile[] found = new UserProfile[1];
        for (int i = 0; i < sources.length && found[0] == null; i++) {
            sources[i].load(profile -> {
                if (found[0] == null) {
                    found[0] = profile;
                }
            });
        }
        mProfile = found[0];
        return found[0];
    }

    public boolean hasUserProfile() {
        return mProfile != null;
    }

    private UserProfile profile() {
        return mSettingsHelper != null && mSettingsHelper.getUserProfile() != null ? mSettingsHelper.getUserProfile() : mProfile;
    }

    /**
     * Saves the profile on the device, and on the backend when it is the signed-in user's.
     */
    public void trySaveProfile(Context context) {
        if (profile() != null) {
            UserProfileManager.saveUserProfile(profile());
        }
    }

    /**
     * Keeps the profile under the key, and under the flag key whether it is the signed-out one.
     */
    public void saveTo(Bundle bundle, String profileKey, String flagKey) {
        bundle.putParcelable(profileKey, profile());
        bundle.putBoolean(flagKey, mDefaultProfile);
    }
}
