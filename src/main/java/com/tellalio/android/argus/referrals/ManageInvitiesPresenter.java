/*
 * Drives a screen that lists the user's referral rewards, shares an invite link and redeems earned
 * premium. onCreate hides the premium expiry and the invite button, asks for the logged-in profile
 * (onRetrieved then stores it and shows the invite button), and starts the credits and history
 * requests, each of which hides the progress indicator when it ends. Premium status reaches update
 * either from the PremiumStatusHandler observer, registered only between onResume and onPause, or
 * after a redeem when the status is checked again. All Rx requests share one CompositeDisposable,
 * cleared in onDestroy, which also swaps in the null view and drops the context.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ManageInvitiesPresenter implements ManageInvitiesContract.Presenter, PremiumStatusHandler.PremiumWatcher, UserProfileRetriever.UserRetrieveListener {
    private ManageInvitiesContract.View view;
    private CompositeDisposable disposables;
    private ReferralsApi api;
    private UserProfileRetriever retriever;
    private UserProfile userProfile;
    private Context context;
    /**
     * Built on the first share and reused on later ones; if creation returned null it stays null,
     * so the next tap tries again.
     */
    private Uri generatedLink;
    /**
     * Last status passed to update; until one arrives it is null, which
     * isUserPremiumFromSubscription counts as a subscription.
     */
    private PremiumStatus premiumStatus;

    public ManageInvitiesPresenter(Context context, ManageInvitiesContract.View view) {
        this.disposables = new CompositeDisposable();
        this.context = context;
        this.view = view;
        this.retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        view.setPremiumExpirationVisible(false);
        view.setSendInvitesVisible(false);
        // onSendInvites does nothing until onRetrieved has stored a profile.
        retriever.retrieve(UserProfileSources.LOGGED);
        // Must be set before the two loads below, which call it straight away.
        api = ApiFactory.getReferralsAPI();
        // Each load hides the indicator on its own, so it disappears when the first of the two
        // requests finishes or fails.
        view.showProgressVisible(true);
        loadRewards();
        loadRewardHistory();
    }

    private void loadRewardHistory() {
        // The history's data list is flattened into items and collected back into one list, so the
        // view gets a single list per response.
        disposables.add(api.getReferralHistory()
                .flatMap(referralHistory -> Observable.fromIterable(referralHistory.data))
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((rewards, throwable) -> {
                    // The two-argument subscriber gets either the list or the error, never both.
                    if (throwable != null) {
                        onNetworkError();
                    } else {
                        view.showProgressVisible(false);
                        view.showRewardHistory(rewards);
                    }
                }));
    }

    private void onNetworkError() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Internet connection is not available!", Toast.LENGTH_SHORT).show();
    }

    private void loadRewards() {
        // For example 3 credits gives range(0, 3), which emits 0, 1, 2 and maps to three "1 month"
        // entries; 0 credits shows an empty list.
        disposables.add(api.getAvailableCredits()
                // one "1 month" reward entry per available credit
                .flatMap(premiumCredits -> Observable.range(0, premiumCredits.credits))
                .map(r -> "1 month")
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((rewards, throwable) -> {
                    if (throwable != null) {
                        onNetworkError();
                    } else {
                        view.showProgressVisible(false);
                        view.showCurrentRewards(rewards);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Pending requests are disposed so their callbacks cannot reach the view, and the null
        // view absorbs any call that still comes; clear leaves the container usable.
        disposables.clear();
        view = ManageInvitiesContract.View.NULL;
        context = null;
    }

    @Override
    public void onResume() {
        // Status changes while the screen is paused never reach update.
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void onSendInvites() {
        if (userProfile != null) {
            Uri uri = getInvitationLink();
            // The link may be null, in which case shareReferralLink shows a failure toast instead
            // of the chooser.
            ReferralsManager.shareReferralLink(uri, context);
        }
    }

    private Uri getInvitationLink() {
        if(generatedLink == null) {
            // The link is built with the application context, not the screen's own context.
            generatedLink = ReferralsManager.createReferralLink(userProfile, ApplicationContextProvider.getApplicationContext());
        }

        return generatedLink;
    }

    @Override
    public void onActivateEarnedPremium() {
        // Redeeming is refused only for premium that comes from a subscription; premium that comes
        // from an award still goes on to redeem.
        if(PremiumStatus.isPremium(premiumStatus) && isUserPremiumFromSubscription()) {
            view.showAlreadyPremiumMessage();
        } else {
            view.showProgressVisible(true);
            disposables.add(api.redeemReferrals().compose(SchedulersHelper.ioCompletable())
                    .subscribe(this::onPremiumRedeemed, throwable -> onRedeemFailure()));
        }
    }

    private boolean isUserPremiumFromSubscription() {
        // A missing status counts as a subscription here.
        return premiumStatus == null || !PremiumStatus.isPremiumFromAward(premiumStatus);
    }

    private void onRedeemFailure() {
        view.showProgressVisible(false);
        // The status check after a redeem is not cancelled, so it may fail after destroy.
        if (context != null) {
            Toast.makeText(context, "Failed to redeem premium!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onPremiumRedeemed() {
        PremiumStatusHandler handler = new PremiumStatusHandler();
        handler.checkUserStatus(SessionController.getDefaultSession(), (premiumStatus, throwable) -> {
            if(throwable != null) {
                onRedeemFailure();
            } else {
                // The null object view soaks up this call if the screen was destroyed first.
                view.showProgressVisible(false);
                onPremiumRefreshed(premiumStatus);
            }
        });
    }

    private void onPremiumRefreshed(PremiumStatus premiumStatus) {
        // A null status leaves the screen as it is; the progress indicator was already hidden
        // above.
        if(premiumStatus != null) {
            // Null observable, since this status comes from the direct check and not from an
            // observer.
            update(null, premiumStatus);
            loadRewards();
            loadRewardHistory();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        this.premiumStatus = data;
        // Also hides the indicator left on by a redeem.
        view.showProgressVisible(false);
        if(data == null) {
            view.setPremiumExpirationVisible(false);
        } else if(PremiumStatus.isPremium(data)) {
            view.setPremiumExpirationVisible(true);
            view.showPremiumExpirationDate(data.getExpirationDate());
        } else {
            view.setPremiumExpirationVisible(false);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setSendInvitesVisible(true);
    }
}
