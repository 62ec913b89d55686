package com.tellalio.android.argus.api.model;

import java.util.Date;
import java.util.List;

/**
 * The users who signed up through the user's invites, and when.
 */
public class ReferralHistory {

    public static class Referral {
        public String email;
        public Date date;
    }

    public List<Referral> data;
}
