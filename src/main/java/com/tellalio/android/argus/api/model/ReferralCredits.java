package com.tellalio.android.argus.api.model;

/**
 * The months of premium that the user's invites earned and that are not redeemed yet.
 */
public class ReferralCredits {

    public int credits;
}
