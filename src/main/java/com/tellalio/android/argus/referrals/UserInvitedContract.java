package com.tellalio.android.argus.referrals;

/**
 * The welcome page of a user who came through an invite, and its presenter.
 */
public interface UserInvitedContract {

    interface View {
        void finish();
    }

    interface Presenter {
        void onPageClosed();

        void onDestroy();
    }
}
