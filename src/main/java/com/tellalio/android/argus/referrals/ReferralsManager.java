/*
 * Static helpers around the Branch SDK for referrals: they bind Branch's identity to the logged-in
 * user, build a short link carrying the user's id and name, and offer it through a share chooser.
 * On sign-up they report a "register" event naming both the referring user and the new one. Who
 * referred the device is read from the user_id key of Branch's latest referring params, falling
 * back to the first referring params when the latest lack it. getReferringUserId,
 * isUserFromReferral and shouldShowReferralScreen all go through that same lookup.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsManager {
    /**
     * The key written into the link metadata is the same one that the referring-param lookups
     * below read.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    /**
     * Event name and metadata keys reported to Branch when a referred user registers.
     */
    private static final String ACTION_REGISTERED = "register";
    private static final String REFERRING_USER_ID = "referringUserId";
    private static final String REFERRED_USER_ID = "referredUserId";
    private static final String REFERRAL_TITLE = "Referral";

    public static void logIn(String userId) {
        logIn(userId, null);
    }

    /**
     * The listener may be null, as the one-argument overload passes.
     */
    public static void logIn(String userId, Branch.BranchReferralInitListener listener) {
        Context context = ApplicationContextProvider.getApplicationContext();
        Branch.getInstance(context).setIdentity(userId, listener);
    }

    public static void logout() {
        Context context = ApplicationContextProvider.getApplicationContext();
        Branch.getInstance(context).logout();
    }

    public static Uri createReferralLink(UserProfile profile, Context context) {

        BranchUniversalObject object = new BranchUniversalObject();
        object.setTitle(REFERRAL_TITLE);
        object.addContentMetadata(USER_ID, profile.getId());
        object.addContentMetadata(USER_NAME, getUserName(profile));
        object.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        // Null when Branch can't make the link.
        String url = object.getShortUrl(context, new LinkProperties());
        return url == null ? null : Uri.parse(url);
    }

    private static String getUserName(UserProfile profile) {
        // For example "Ann" and "Lee" give "Ann Lee"; a null part is printed as "null".
        return String.format("%s %s", profile.getFirstName(), profile.getLastName());
    }

    /**
     * Offers the link to share, or says that there is none.
     */
    public static void shareReferralLink(Uri uri, Context context) {
        if (uri == null) {
            Toast.makeText(context, R.string.referral_link_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String message = formatShareMessage(uri, context);
        Intent intent = new ShareIntentBuilder().setMessage(message).build();
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sharing_share_via_caption)));
    }

    private static String formatShareMessage(Uri uri, Context context) {
        // The format takes the app name first, then the link text.
        return context.getString(R.string.referral_invitation_text_format,
                context.getString(R.string.app_name),
                uri.toString());
    }

    public static void onUserSignedUp(String currentUserId) {
        JSONObject referringParams;
        try {
            Context context = ApplicationContextProvider.getApplicationContext();
            referringParams = getReferralParams(context);

            // getString throws when the key is absent even after the fallback, so the catch below
            // skips reporting.
            String baseUserIdKey = referringParams.getString(USER_ID);
            // An empty referrer id means no referral, so no event is sent.
            if(!TextUtils.isEmpty(baseUserIdKey)) {
                JSONObject metadata = createRegisteredMetadata(currentUserId, baseUserIdKey);
                Branch.getInstance(context).userCompletedAction(ACTION_REGISTERED, metadata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject getReferralParams(Context context) throws JSONException {
        JSONObject referringParams;
        referringParams = Branch.getInstance(context).getLatestReferringParams();
        // optString gives "" for a missing key, so latest params without a user id fall back to
        // the first params, which are returned even if they lack it too.
        if(TextUtils.isEmpty(referringParams.optString(USER_ID))) {
            referringParams = Branch.getInstance(context).getFirstReferringParams();
        }
        return referringParams;
    }

    private static JSONObject createRegisteredMetadata(String currentUserId, String baseUserIdKey) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put(REFERRING_USER_ID, baseUserIdKey);
            metadata.put(REFERRED_USER_ID, currentUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    /**
     * The id of the user whose invite brought this device, or "" when none did.
     */
    public static String getReferringUserId() {
        try {
            // The key may be missing from both param sets, and then optString returns "".
            return getReferralParams(ApplicationContextProvider.getApplicationContext()).optString(USER_ID);
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean isUserFromReferral() {
        boolean result = false;
        try {
            Context context = ApplicationContextProvider.getApplicationContext();
            JSONObject referringParams = getReferralParams(context);
            // True only when the chosen params carry a non-empty user id.
            result = !TextUtils.isEmpty(referringParams.optString(USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean shouldShowReferralScreen() {
        // Shown once per referral: the welcome-visited flag suppresses it afterwards.
        return isUserFromReferral() && !IhrPreferencesManager.isReferralWelcomeVisited();
    }
}
