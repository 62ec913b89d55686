/*
 * Contract between the manage-invites screen and its presenter. The View methods cover progress,
 * section visibility, the history and reward lists, the expiry date and the already-premium
 * message. The Presenter methods cover the lifecycle plus the send and redeem buttons. View.NULL
 * is a view that ignores every call.
 */
package com.tellalio.android.argus.referrals;

import com.tellalio.android.argus.api.model.ReferralHistory;

import java.util.Date;
import java.util.List;

/**
 * The manage-invites screen, where earned months of premium are redeemed, and its presenter.
 */
public interface ManageInvitiesContract {

    interface View {
        /**
         * Each method here does nothing, so it can stand in for a screen without null checks.
         */
        View NULL = new View() {
            @Override
            public void setPremiumExpirationVisible(boolean visible) {
            }

            @Override
            public void setSendInvitesVisible(boolean visible) {
            }

            @Override
            public void showProgressVisible(boolean visible) {
            }

            @Override
            public void showRewardHistory(List<ReferralHistory.Referral> history) {
            }

            @Override
            public void showCurrentRewards(List<String> rewards) {
            }

            @Override
            public void showAlreadyPremiumMessage() {
            }

            @Override
            public void showPremiumExpirationDate(Date expirationDate) {
            }
        };

        /**
         * Sections are shown or hidden by a flag instead of through separate show and hide
         * methods.
         */
        void setPremiumExpirationVisible(boolean visible);

        void setSendInvitesVisible(boolean visible);

        void showProgressVisible(boolean visible);

        void showRewardHistory(List<ReferralHistory.Referral> history);

        /**
         * Rewards arrive as ready-to-show strings, not as model objects.
         */
        void showCurrentRewards(List<String> rewards);

        void showAlreadyPremiumMessage();

        void showPremiumExpirationDate(Date expirationDate);
    }

    /**
     * ManageInvitiesActivity calls onCreate, onResume, onPause and onDestroy from the matching
     * activity callbacks.
     */
    interface Presenter {
        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        /**
         * Called when the send button is tapped.
         */
        void onSendInvites();

        /**
         * Called when the redeem button is tapped.
         */
        void onActivateEarnedPremium();
    }
}
