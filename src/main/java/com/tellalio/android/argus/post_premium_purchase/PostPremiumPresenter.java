/*
 * Presenter for the post-purchase screen. It fetches the signed-in user's profile and passes it
 * first to the avatar and then to the animation. The retrieve listener is set in the constructor,
 * onCreate starts the fetch, and onDestroy detaches the view so a profile that arrives later is
 * dropped.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;

import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;

/**
 * Fetches the signed-in user's profile and hands it to the celebration screen for the avatar
 * and its animation.
 */
public class PostPremiumPresenter implements PostPremiumContract.Presenter {

    private PostPremiumContract.View mView;
    /**
     * One retriever per presenter; its listener is set once, in the constructor.
     */
    private final UserProfileRetriever mRetriever = new UserProfileRetriever();

    public PostPremiumPresenter(Context context, PostPremiumContract.View view) {
        mView = view;
        // The listener is registered before onCreate calls retrieve, so a profile that comes back
        // at once is still delivered.
        mRetriever.setRetrieveListener(profile -> {
            // The view is null after onDestroy, so a result that arrives after the screen is gone
            // is ignored.
            if (mView != null) {
                mView.loadAvater(profile);
                mView.loadAnimation(profile);
            }
        });
    }

    @Override
    public void onCreate() {
        // Asks for the profile from the LOGGED source.
        mRetriever.retrieve(UserProfileSources.LOGGED);
    }

    @Override
    public void onDestroy() {
        // Clearing the view stops the listener from calling into a destroyed screen.
        mView = null;
    }
}
