package com.tellalio.android.argus.deeplink;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.TemplateDefinition;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;

/**
 * This class provides means of generating deep link URIs in unified manner
 */
public final class DeepLinkUtils {
	//
	// Tag
	//
	private static final String LOG_TAG = "DeepLinkUtils";

    public static final String SCHEME = "com.tellalio.android.sleeptime.paid";
    // Older schemes that are still accepted as app schemes.
    public static final String SCHEME_COMPATIBILITY = "com.tellalio.iphone.argus";
    public static final String SCHEME_ANDROID_COMPATIBILITY = "com.tellalio.android.argus";
    /**
     * The heart rate and calorie schemes are not accepted by isAppScheme.
     */
    public static final String SCHEME_ANDROID_HEARTRATE_PAID = "com.tellalio.instantheartrate.full";
    public static final String SCHEME_ANDROID_HEARTRATE_FREE = "si.modula.android.instantheartrate";
    public static final String SCHEME_ANDROID_CALORIEMAMA = "com.tellalio.android.caloriesbuddy";

    public static final String AUTHORITY_ADD_FOOD = "add_food";
    public static final String AUTHORITY_ASSET = "asset";
    public static final String AUTHORITY_CALORIES = "calories";
    public static final String AUTHORITY_CHALLENGE = "challenge";
    public static final String AUTHORITY_CHECK_INS = "checkins";
    public static final String AUTHORITY_MY_ACTIVITY = "myactivity";
    public static final String AUTHORITY_NOTIFICATIONS = "notifications";
    public static final String AUTHORITY_NEWS_FEED = "newsfeed";
    public static final String AUTHORITY_DISCOVER = "discover";
    public static final String AUTHORITY_SIGNOUT = "signout";
    public static final String AUTHORITY_EMAIL_FRIEND_REQUEST = "emailfriendrequest";
    public static final String AUTHORITY_DEVICES = "devices";
    public static final String AUTHORITY_SHOW_LAUNCHER_OR_SIGN_IN = "open-launcher-signin";
    public static final String AUTHORITY_MEALPLANS = "mealPlans";

    public static final String PATH_SETUP = "setup";
    public static final String PATH_RECORDER = "recorder";
    /**
     * These recorder paths contain '/', and are joined into URI strings by concatenation below.
     */
    public static final String PATH_RECORDER_PAUSE = "recorder/pause";
    public static final String PATH_RECORDER_RESUME = "recorder/resume";
    public static final String PATH_RECORDER_STOP = "recorder/stop";
    public static final String PATH_ADD = "add";
    public static final String PATH_FIND = "find";
    public static final String PARAM_TYPE_KEY = "type";
    public static final String PARAM_SUBTYPE_KEY = "subtype";
    public static final String PARAM_JSON_KEY = "json";
    public static final String PARAM_TAGS_KEY = "tags";
    public static final String PARAM_USER_ID_KEY = "userid";
    public static final String PARAM_ADD_WAY_KEY = "addway";
    public static final String PARAM_ADD_WAY_VALUE_LOG = "log";
    public static final String PARAM_ADD_WAY_VALUE_RECORD = "record";
    public static final String AUTHORITY_ASSET_PURCHASE = "purchase";

    public static final String AUTHORITY_CHECK_IN = "checkin";

    public static final String AUTHORITY_FRIENDS = "friends";

    public static final String AUTHORITY_INSIGHTS = "insights";

    public static final String AUTHORITY_USER = "user";
    public static final String AUTHORITY_ACCEPT_FRIEND_REQUEST = "friendRequest";

    public static final String AUTHORITY_GROUP = "group";
    public static final String AUTHORITY_GROUPS = "groups";
    public static final String AUTHORITY_WATER = "water";
    public static final String AUTHORITY_SECUREWEB = "secureweb";
    public static final String AUTHORITY_SHARE = "share";

    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String FILE_SCHEME = "file";

    public static final Uri URI_MY_ACTIVITY = Uri.parse(SCHEME + "://" + AUTHORITY_MY_ACTIVITY);

    public static final Uri URI_NOTIFICATIONS = Uri.parse(SCHEME + "://" + AUTHORITY_NOTIFICATIONS);

    public static final Uri URI_NEWS_FEED = Uri.parse(SCHEME + "://" + AUTHORITY_NEWS_FEED);

    public static final Uri URI_DISCOVER = Uri.parse(SCHEME + "://" + AUTHORITY_DISCOVER);

    public static final Uri URI_EMAIL_FRIEND_REQUEST = Uri.parse(SCHEME + "://" + AUTHORITY_EMAIL_FRIEND_REQUEST);

    public static final Uri URI_SIGN_OUT = Uri.parse(SCHEME + "://" + AUTHORITY_SIGNOUT);

    public static final Uri URI_DEVICES = Uri.parse(SCHEME + "://" + AUTHORITY_DEVICES);

    public static final Uri URI_CALORIES_SETUP = Uri.parse(SCHEME + "://" + AUTHORITY_CALORIES + "/" + PATH_SETUP);

    public static final Uri URI_RECORDER = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER);
    public static final Uri URI_RECORDER_PAUSE = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_PAUSE);
    public static final Uri URI_RECORDER_RESUME = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_RESUME);
    public static final Uri URI_RECORDER_STOP = Uri.parse(SCHEME + "://" + AUTHORITY_CHECK_INS + "/" + PATH_RECORDER_STOP);

    public static final Uri URI_ASSETS = Uri.parse(SCHEME + "://" + AUTHORITY_ASSET);

    // String to create add food uri.
    public static final String URI_ADD_FOOD = SCHEME + "://" + AUTHORITY_ADD_FOOD + "/?meal=%s";

    public static final Uri WATER_URI = Uri.parse(SCHEME + "://" + AUTHORITY_WATER);

    /**
     * Checks if the given URI is an application scheme.
     * Relative URIs and the app's current and compatibility schemes apply.
     *
     * @param uri the uri
     * @return true if the given uri looks like an scheme which the app defines.
     */
    public static boolean isAppScheme(Uri uri) {
        // A null uri returns false, and any relative uri (no scheme) counts as an app uri. Only
        // SCHEME is compared ignoring case; the compatibility schemes must match exactly.
        return uri != null && (uri.isRelative() || SCHEME.equalsIgnoreCase(uri.getScheme())
                || SCHEME_COMPATIBILITY.equals(uri.getScheme()) || SCHEME_ANDROID_COMPATIBILITY.equals(uri.getScheme()));
    }

    /**
     * Constructs an URI to add a check in which is according to the specified activity definition.
     *
     * @param activityDefinition an Activity definition
     * @return constructed URI or null if something went wrong
     */
    public static Uri newCheckInAddUri(ActivityDefinition activityDefinition) {
        Uri uri = null;
        try {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(SCHEME);
            uriBuilder.authority(AUTHORITY_CHECK_INS);
            // Result looks like "<SCHEME>://checkins/add?type=run&subtype=x", or "...add?json=..."
            // when a template exists.
            uriBuilder.appendPath(PATH_ADD);

            TemplateDefinition templateDefinition = activityDefinition.getTemplate();
            if (templateDefinition == null) {
                // if there is no template, populate type and subtype parameters

                String type = activityDefinition.getType();
                String subtype = activityDefinition.getSubtype();

                uriBuilder.appendQueryParameter(PARAM_TYPE_KEY, type);
                // The subtype parameter is left out when subtype is null.
                if (subtype != null)
                    uriBuilder.appendQueryParameter(PARAM_SUBTYPE_KEY, subtype);
            } else {
                // or make a JSON object and encode it as one of query parameters


                // create the JSON object itself
                String type = activityDefinition.getType();
                String subtype = activityDefinition.getSubtype();

                // Builds {"type":..,"subtype":..,"value":..}; appendQueryParameter percent-encodes
                // the JSON text.
                ObjectNode jsonNodes = new ObjectNode(JsonNodeFactory.instance);
                jsonNodes.put(PARAM_TYPE_KEY, type);
                if (subtype != null)
                    jsonNodes.put(PARAM_SUBTYPE_KEY, subtype);
                jsonNodes.put("value", templateDefinition.getValue());

                String jsonString = ObjectMapperProvider.getSharedJsonInstance().writeValueAsString(jsonNodes);

                // encode it as a query parameter
                uriBuilder.appendQueryParameter(PARAM_JSON_KEY, jsonString);
            }

            uri = uriBuilder.build();

        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not create uri for deep link!", t);
        }

        return uri;
    }

    /**
     * This generates a feedback form URI prefilled with the device model,
     * app version, user e-mail and user id.
     */
    public static Uri newFeedbackUri(Context ctx, UserProfile userProfile)
    {
        // "%3F" is the percent-encoded "?", kept for any field that cannot be filled.
        String version = "%3F";
        String userEmail = "%3F";
        String userId = "%3F";
        String model = "%3F";

        if(ctx != null) {
            try {
                PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                String bareVersion  = pkgInfo.versionName;
                int buildNumber     = pkgInfo.versionCode;
                // A versionCode of 0 marks a developer build, and the version text gets a suffix.
                if(buildNumber == 0)
                    // Developer build
                    version = URLEncoder.encode(String.format("%s (developers build)", bareVersion), "UTF-8");
                else
                    version = URLEncoder.encode(String.format("%s", bareVersion), "UTF-8");
            }
            catch(Throwable t) {
                Log.e(LOG_TAG, "Could not get version string!", t);
            }
        }

        if(userProfile != null) {
            if(userProfile.getEmail() != null) {
                try {
                    // An encoding failure is swallowed, leaving the "%3F" default.
                    userEmail = URLEncoder.encode(userProfile.getEmail(), "UTF-8");
                }
                catch (Throwable t) {}
            }

            if(userProfile.getId() != null) {
                try {
                    userId = URLEncoder.encode(userProfile.getId(), "UTF-8");
                }
                catch (Throwable t) {}
            }
        }

        if(Build.MODEL != null) {
            try {
                model = URLEncoder.encode(Build.MODEL, "UTF-8");
            }
            catch (Throwable t) {}
        }

        // All values were URL-encoded above, so they are joined into the query string as they are.
        // The first two entries carry no value.
        String feedbackUri =
                "https://docs.google.com/a/example.com/forms/d/YOUR_FORM_ID/viewform" +
                        "?entry.1068777653&entry.1643206267&entry.983825130=" +
                        model +
                        "&entry.342734724=" +
                        version +
                        "&entry.1150846074=" +
                        userEmail +
                        "&entry.904675322=" +
                        userId;

        return Uri.parse(feedbackUri);
    }

    /**
     * Extracts type and subtype string from fragment string.
     *
     * @param fragment for example fragment=add#org%5etype&d*org%5esubtype
     * @return Return for example last one org^type&d*org^subtype
     */
    @Nullable
    public static String getTypeSubTypeString(final String fragment) {
        String typeSubTypeString = null;
        if (!TextUtils.isEmpty(fragment)) {
            // Returns the text after the last '#', not decoded: "add#a#org%5etype" gives
            // "org%5etype". split drops trailing empty strings, so "add#" gives null, as does a
            // null or empty fragment.
            String[] fragmentParts = fragment.split("#");
            if (fragmentParts.length >= 2) {
                typeSubTypeString = fragmentParts[fragmentParts.length - 1];
            }
        }
        return typeSubTypeString;
    }

    /**
     * Returns the first '&'-separated part of the fragment that starts with the prefix,
     * with occurrences of the prefix removed.
     *
     * @param prefix   the prefix to look for
     * @param fragment '&'-separated parts
     * @return the part without the prefix, or null if none matches
     */
    @Nullable
    public static String getPrefixFromPart(final String prefix, final String fragment) {
        if (!TextUtils.isEmpty(fragment)) {
            String[] fragmentParts = fragment.split("&");
            for (String part : fragmentParts) {
                // An empty prefix matches the first part.
                if (part.startsWith(prefix)) {
                    // replace removes every occurrence of the prefix, not only the leading one:
                    // prefix "d*" on "d*ad*b" gives "ab".
                    return part.replace(prefix, "");
                }
            }
        }
        return null;
    }

    /**
     * Creates add food Uri from meal string.
     * @param meal String for example [meal] it is the value of the meal.
     * @return typically the uri looks like this com.tellalio.android.sleeptime.paid://add_food/?meal=[meal].
     */
    public static Uri getAddFoodUri(final String meal) {
        // The meal is inserted without URL encoding; a null meal becomes the text "null".
        return Uri.parse(String.format(URI_ADD_FOOD, meal));
    }

}
