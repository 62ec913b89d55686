package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.model.ReferralCredits;
import com.tellalio.android.argus.api.model.ReferralHistory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The signed-in user's referrals on the backend: earned credits, invited users, and redeeming
 * the credits as premium.
 */
public interface ReferralsApi {

    @GET("referrals/history")
    Observable<ReferralHistory> getReferralHistory();

    @GET("referrals/credits")
    Observable<ReferralCredits> getAvailableCredits();

    @POST("referrals/redeem")
    Completable redeemReferrals();
}
