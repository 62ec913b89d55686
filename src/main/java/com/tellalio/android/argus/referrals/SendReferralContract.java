/*
 * Contract between the invite screen and its presenter. The View covers progress, the invite's
 * image and texts, the background colour and the invite button. The Presenter gets create, destroy
 * and the send tap. View.NULL ignores every call.
 */
package com.tellalio.android.argus.referrals;

import android.support.annotation.ColorInt;

/**
 * The invite screen and its presenter.
 */
public interface SendReferralContract {

    interface View {
        /**
         * Each method here does nothing, so it can stand in for a screen without null checks.
         */
        View NULL = new View() {
            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void showInviteData(String imageUrl, String title, String subtitle) {
            }

            @Override
            public void setBackgroundColor(@ColorInt int color) {
            }

            @Override
            public void setInviteButtonVisible(boolean visible) {
            }
        };

        void showProgress(boolean show);

        void showInviteData(String imageUrl, String title, String subtitle);

        /**
         * The value is a packed ARGB colour, not a resource id.
         */
        void setBackgroundColor(@ColorInt int color);

        void setInviteButtonVisible(boolean visible);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        /**
         * The presenter's hook for sending an invitation.
         */
        void onSendInvitation();
    }
}
