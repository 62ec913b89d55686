package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Date;

/**
 * Whether a user has premium, until when, and whether it was awarded (by referrals) rather than
 * bought.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class PremiumStatus {

    private boolean premium;
    private boolean fromAward;
    private Date expirationDate;

    public static boolean isPremium(PremiumStatus status) {
        return status != null && status.isPremium();
    }

    public static boolean isPremiumFromAward(PremiumStatus status) {
        return isPremium(status) && status.fromAward;
    }

    /**
     * Premium that has not expired yet.
     */
    public boolean isPremium() {
        return premium && (expirationDate == null || expirationDate.after(new Date()));
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
