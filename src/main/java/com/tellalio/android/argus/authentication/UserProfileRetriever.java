package com.tellalio.android.argus.authentication;

import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Fetches a user profile from the first of its sources that has one and hands it to the listener
 * on the main thread, always later than the call, so callers may retrieve before their views
 * exist.
 */
public class UserProfileRetriever {

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile profile);
    }

    private UserRetrieveListener mListener;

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
                    if (mListener != null) {
                        mListener.onRetrieved(profile);
                    }
                });
            }
        });
    }
}
