/*
 * Works as a pass-through screen. launchDeepLinkActivity starts it with the link as intent data.
 * onCreate sends web links to the full-screen web view and sends app-scheme links through route.
 * It opens the main screen when nothing matches and finishes in every case. route tests the
 * authority against each known one in turn and reports whether it started a screen. addCheckIn
 * resolves a check-in definition through ActivityDefinitionsProvider, from plain query parameters
 * or a JSON parameter, then opens either the heart-rate screen or the general entry screen.
 */
package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.community.FriendRequestsActivity;
import com.tellalio.android.argus.main_menu.drawer.NotificationsActivity;
import com.tellalio.android.argus.webintegration.challenges.ChallengesActivity;
import com.tellalio.android.argus.webintegration.groups.GroupsActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.instantheartrate.activity.HeartRateHomeActivity;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * Opens the screen that a link names, then closes: web pages, adding a check-in, water, the
 * devices, signing out; any other link opens the main screen.
 */
public class ParseDeepLinkActivity extends Activity {

    private static final String LOG_TAG = "ParseDeepLinkActivity";

    /**
     * Opens an app or web link; answers false, opening nothing, for a link of another scheme.
     */
    public static boolean launchDeepLinkActivity(Context context, Uri uri) {
        // Callers learn at once whether the link was taken; a link of any other scheme starts
        // nothing.
        if (!DeepLinkUtils.isAppScheme(uri) && !isWeb(uri)) {
            return false;
        }
        Intent intent = new Intent(context, ParseDeepLinkActivity.class).setData(uri);
        // An activity started from a context that is not an activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static boolean isWeb(Uri uri) {
        // The scheme is compared ignoring case, so HTTPS and https both match; a link without a
        // scheme gives null, which matches neither.
        return uri != null && (DeepLinkUtils.SCHEME_HTTP.equalsIgnoreCase(uri.getScheme())
                || DeepLinkUtils.SCHEME_HTTPS.equalsIgnoreCase(uri.getScheme()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (isWeb(uri)) {
            // A web link never reaches route, even when its host matches an app authority.
            FullScreenWebViewActivity.start(uri, true);
        } else if (!DeepLinkUtils.isAppScheme(uri) || !route(uri)) {
            // Reached both for an app link that route cannot place and for any other scheme when
            // this activity is started directly.
            MainActivity.start(this);
        }
        // Finishing in every branch keeps this screen from staying behind the one it opened.
        finish();
    }

    /**
     * Opens the link's screen; false when the link names none.
     */
    private boolean route(Uri uri) {
        String authority = String.valueOf(uri.getAuthority());
        // The check-ins authority counts only with the add segment; any other check-ins path falls
        // through to false.
        if (DeepLinkUtils.AUTHORITY_CHECK_INS.equals(authority) && DeepLinkUtils.PATH_ADD.equals(uri.getLastPathSegment())) {
            return addCheckIn(uri);
        } else if (DeepLinkUtils.AUTHORITY_WATER.equals(authority)) {
            // Water reuses the add flow by building a check-ins add link for the drink/water
            // definition. addCheckIn's answer is returned, so a failed lookup ends on the main
            // screen.
            return addCheckIn(DeepLinkUtils.newCheckInAddUri(ActivityDefinitionsProvider.getInstance().getActivityForType("drink", "water")));
        } else if (DeepLinkUtils.AUTHORITY_SECUREWEB.equals(authority) && uri.getQueryParameter("url") != null) {
            FullScreenWebViewActivity.start(uri.getQueryParameter("url"), false);
            return true;
        } else if (DeepLinkUtils.AUTHORITY_CHECK_IN.equals(authority) && uri.getLastPathSegment() != null) {
            // The last path segment serves as the check-in id; query parameters that are absent
            // arrive as null.
            CheckinDetailActivity.start(this, uri.getQueryParameter(DeepLinkUtils.PARAM_TYPE_KEY),
                    uri.getQueryParameter(DeepLinkUtils.PARAM_SUBTYPE_KEY), uri.getLastPathSegment(),
                    uri.getQueryParameter(DeepLinkUtils.PARAM_USER_ID_KEY), null);
            return true;
        } else if (DeepLinkUtils.AUTHORITY_GROUPS.equals(authority) || DeepLinkUtils.AUTHORITY_GROUP.equals(authority)
                || DeepLinkUtils.AUTHORITY_CHALLENGE.equals(authority)) {
            // Both group authorities lead to GroupsActivity. The path is appended to the home
            // section, e.g. path /42 under a group authority gives TELLALIO_HOME + "groups/42".
            boolean challenge = DeepLinkUtils.AUTHORITY_CHALLENGE.equals(authority);
            startActivity(new Intent(this, challenge ? ChallengesActivity.class : GroupsActivity.class).setData(Uri.parse(
                    BuildConfig.TELLALIO_HOME + (challenge ? "challenges" : "groups") + uri.getPath())));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_MEALPLANS.equals(authority)) {
            startActivity(new Intent(this, MealPlansActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_CALORIES.equals(authority)) {
            startActivity(new Intent(this, NutritionActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_ADD_FOOD.equals(authority)) {
            // Opens food entry for the meal named in the link, or null without one, on the day
            // count CaloriesManager computes for the current time.
            EditEntryActivity.start(this, uri.getQueryParameter("meal"), CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null), -1);
            return true;
        } else if (DeepLinkUtils.AUTHORITY_MY_ACTIVITY.equals(authority)) {
            startActivity(new Intent(this, HeartRateHomeActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_ASSET.equals(authority) && DeepLinkUtils.AUTHORITY_ASSET_PURCHASE.equals(uri.getLastPathSegment())) {
            PremiumPurchaseActivity.start(this);
            return true;
        } else if (DeepLinkUtils.AUTHORITY_ACCEPT_FRIEND_REQUEST.equals(authority)) {
            startActivity(new Intent(this, FriendRequestsActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_USER.equals(authority) && uri.getLastPathSegment() != null) {
            startActivity(new Intent(this, UserDetailsActivity.class).putExtra(UserDetailsActivity.EXTRA_USER_ID, uri.getLastPathSegment()));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_NOTIFICATIONS.equals(authority)) {
            startActivity(new Intent(this, NotificationsActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_DEVICES.equals(authority)) {
            startActivity(new Intent(this, DevicesAndApplicationsActivity.class));
            return true;
        } else if (DeepLinkUtils.AUTHORITY_SIGNOUT.equals(authority)) {
            // The session is cleared first. NEW_TASK with CLEAR_TASK then empties the task, so
            // Back cannot return to screens from the ended session.
            SessionController.setDefaultSession(null);
            startActivity(new Intent(this, AuthenticationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        }
        // An unknown authority leaves onCreate to open the main screen.
        return false;
    }

    /**
     * The entry screen of the link's definition, given by type and subtype or as JSON with the
     * value to start from.
     */
    private boolean addCheckIn(Uri uri) {
        String type = uri.getQueryParameter(DeepLinkUtils.PARAM_TYPE_KEY);
        String subtype = uri.getQueryParameter(DeepLinkUtils.PARAM_SUBTYPE_KEY);
        Double value = null;
        String json = uri.getQueryParameter(DeepLinkUtils.PARAM_JSON_KEY);
        // A json parameter replaces the plain type and subtype completely. Keys missing from the
        // JSON become null, and a null node clears both. Example:
        // {"type":"drink","subtype":"water","value":2} gives drink, water and 2.0.
        if (json != null) {
            JsonNode node = ObjectMapperProvider.fromJson(json, JsonNode.class);
            type = node == null ? null : node.path(DeepLinkUtils.PARAM_TYPE_KEY).asText(null);
            subtype = node == null ? null : node.path(DeepLinkUtils.PARAM_SUBTYPE_KEY).asText(null);
            // A value that Jackson cannot read as a number becomes 0.0 through asDouble.
            value = node == null || !node.has("value") ? null : node.get("value").asDouble();
        }
        // Without a type no lookup happens, and the link fails; a null subtype is passed as it is.
        ActivityDefinition definition = type == null ? null : ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
        if (definition == null) {
            Log.w(LOG_TAG, "No activity definition for " + uri);
            return false;
        }
        // Heart-rate definitions go to their own screen and lose the value. Every other definition
        // opens the general entry screen with the value, which is null when the link gave none.
        if ("heartrate".equals(definition.getType())) {
            startActivity(new Intent(this, HeartRateResolverActivity.class));
        } else {
            UserActivityResolverActivity.start(this, definition, value);
        }
        return true;
    }
}
