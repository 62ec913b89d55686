package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

/**
 * Closing the welcome page marks it seen, so it shows once, and goes on to the main screen.
 */
public class UserInvitedPresenter implements UserInvitedContract.Presenter {

    private Context mContext;
    private UserInvitedContract.View mView;

    public UserInvitedPresenter(Context context, UserInvitedContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onPageClosed() {
        IhrPreferencesManager.setReferralWelcomeVisited(true);
        mContext.startActivity(new Intent(mContext, MainActivity.class));
        mView.finish();
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }
}
