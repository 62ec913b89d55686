/*
 * Exercises the heart-rate home as the deep-link router opens it. Each tile and the calories
 * circle must start a known screen. A stored pending purchase receipt must be offered for
 * registration and cleared once the account turns premium. A rating suggestion must appear within
 * the next visits. open() is public because other tests reach the home the same way. opened()
 * reduces each started Intent to one comparable string.
 */
package com.tellalio.android.instantheartrate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsActivity;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.instantheartrate.activity.HeartRateHomeActivity;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainViewGroupNewTest {

    /**
     * The heart-rate home as the router opens it.
     */
    public static Activity open() throws Exception {
        // The router gets the my-activity deep link and must start the home and finish itself. The
        // Intent it started is then used to build the home, so the home receives exactly what the
        // router passed on.
        Activity router = org.robolectric.Robolectric.buildActivity(ParseDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, DeepLinkUtils.URI_MY_ACTIVITY)).setup().get();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(router.isFinishing());
        return org.robolectric.Robolectric.buildActivity(HeartRateHomeActivity.class, home).setup().get();
    }

    /**
     * Takes the next started Intent off the queue and names it by class. The exception is an
     * Intent sent back to ParseDeepLinkActivity with data, which is named by its URI authority.
     * For example, a tile that routes a calories URI through the router yields that URI's
     * authority, which is compared with a DeepLinkUtils constant.
     */
    private static String opened() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String screen = next.getComponent().getClassName();
        return next.getData() == null || !screen.equals(ParseDeepLinkActivity.class.getName()) ? screen : next.getData().getAuthority();
    }

    @Test
    public void opensEachTileAndTheCaloriesCircleAndRegistersAPendingPurchase() throws Exception {
        AppHost.signUp();
        // Stores a bought but unregistered one-month receipt; the inner receipt is a JSON string
        // escaped inside the outer JSON.
        PremiumPurchaseActivity.setPendingReceipt(RuntimeEnvironment.getApplication(), "{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}");
        Activity home = open();
        AppHost.settle();
        ViewGroup tiles = home.findViewById(R.id.main_tiles);
        List<String> screens = new ArrayList<>();
        // Each click must start exactly one screen. If a tile started nothing,
        // getNextStartedActivity would return null and opened() would fail.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).performClick();
            screens.add(opened());
        }
        // Eleven entries in the order of the tiles group's children; reordering the layout means
        // reordering this list.
        assertEquals(Arrays.asList(HeartRateResolverActivity.class.getName(), ReportsActivity.class.getName(),
                FullScreenWebViewActivity.class.getName(), DeepLinkUtils.AUTHORITY_CALORIES, DeepLinkUtils.AUTHORITY_MEALPLANS, WorkoutPlanActivity.class.getName(),
                GoogleFitIntegrationActivity.class.getName(),
                InstantHeartRateSettingsActivity.class.getName(), UpgradeStarterKitActivity.class.getName(),
                DeepLinkUtils.AUTHORITY_GROUPS, DeepLinkUtils.AUTHORITY_CHALLENGE), screens);
        home.findViewById(R.id.main_calories_circle).performClick();
        assertEquals(NutritionActivity.class.getName(), opened());

        // the meal plans' hints show over the home on its first visit too
        AlertDialog register = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        // The first AlertDialog shown offers to register the pending receipt. Accepting it, then
        // checking the session's status, must make the profile premium and clear the stored
        // receipt.
        assertEquals(home.getString(R.string.home_receipt_message), ((android.widget.TextView) register.findViewById(android.R.id.message)).getText().toString());
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
        assertNull(PremiumPurchaseActivity.getPendingReceipt(RuntimeEnvironment.getApplication()));

        // the fifth visit asks for a rating, once the app settings' alert has been read
        Dialog rate = null;
        // The first open() above counts as visit 1. Visits 2 to 5 each press the positive button
        // of an alert if one is on top, and the loop stops once the latest dialog holds the
        // rate-us view.
        for (int visit = 2; rate == null && visit <= 5; visit++) {
            open();
            AppHost.settle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown instanceof AlertDialog) {
                ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            rate = shown.findViewById(R.id.rate_us_suggest) != null ? shown : null;
        }
        // If no visit showed the suggestion, rate is still null and the test fails here; otherwise
        // the suggestion must be fully on screen.
        assertTrue(AppHost.showsWhole(rate.findViewById(R.id.rate_us_suggest)));
    }
}
