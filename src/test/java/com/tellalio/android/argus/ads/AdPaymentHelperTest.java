/*
 * Drives MainActivity's ad slot against the test backend. The first test covers the in-house
 * banners' order, the switch to the AdMob ad on another page, a shuffled and an empty banner set,
 * and no ad for a premium user. The second covers the banners' actions: buying, inviting, and the
 * upsell shown when a banner is closed. Each test signs a fresh user up first, and settings
 * changed on the backend are put back in finally blocks.
 */
package com.tellalio.android.argus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.referrals.SendReferralActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPaymentHelperTest {

    /**
     * The titles of the backend's banners as the pages show them.
     */
    private static final String MONTH = "Sleep better with Premium";
    private static final String INVITE = "Invite 3 friends";
    private static final String YEAR = "A year of better sleep";

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
    }

    private static MainActivity open() throws Exception {
        // The cast holds only while the launcher ends on MainActivity.
        return (MainActivity) AppHost.launch();
    }

    private static View find(MainActivity main, int id) {
        // Searches only inside the ad container, so an equal id elsewhere on the screen is not
        // matched.
        return main.findViewById(R.id.ads_container).findViewById(id);
    }

    /**
     * The banners' titles, page by page, after the pager rotated to the last one.
     */
    private static List<String> rotatedTitles(MainActivity main) {
        // Moving the clock five seconds on lets the pager's delayed rotation run during settle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        AppHost.settle();
        ViewGroup pager = (ViewGroup) find(main, R.id.inhouse_ad_pager);
        List<String> titles = new ArrayList<>();
        // Reads ad_title from each page the pager holds as a child view, in child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.ad_title)).getText().toString());
        }
        return titles;
    }

    private static View banner(MainActivity main, String title) {
        ViewGroup pager = (ViewGroup) find(main, R.id.inhouse_ad_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.ad_title)).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no page shows that title.
        throw new AssertionError("No banner " + title);
    }

    @Test
    public void showsTheBannersInRotationOrderThenTheAdmobAdAndNoSlotForPremium() throws Exception {
        MainActivity main = open();
        assertEquals(View.VISIBLE, find(main, R.id.inhouse_banner).getVisibility());
        // INVISIBLE rather than GONE, so the AdMob view keeps its place while the in-house banner
        // shows.
        assertEquals(View.INVISIBLE, find(main, R.id.admob_banner).getVisibility());
        assertEquals(Arrays.asList(YEAR, INVITE, MONTH), rotatedTitles(main));

        // Page 1 of the main pager swaps the two: the in-house banner hides and the AdMob ad
        // shows, its text read as the line "Ad".
        main.viewPager.setCurrentItem(1);
        AppHost.settle();
        assertEquals(View.INVISIBLE, find(main, R.id.inhouse_banner).getVisibility());
        assertEquals(View.VISIBLE, find(main, R.id.admob_banner).getVisibility());
        assertTrue(AppHost.screenText(main).contains("Ad\n"));

        // The backend's banner settings are edited in place here and restored in the finally
        // blocks below.
        ObjectNode banners = (ObjectNode) BackendServer.start(BuildConfig.API_ADDRESS).appSettings().get("monitorBannerSet");
        banners.put("randomize", 1);
        try {
            // Clearing these stores keeps the next open from reusing what earlier opens kept.
            RuntimeEnvironment.getApplication().getSharedPreferences("AZB", 0).edit().clear().commit();
            RuntimeEnvironment.getApplication().getSharedPreferences("IHR_Preferences", 0).edit().clear().commit();
            // With randomize on, the order may vary, so only the set of titles is compared.
            assertEquals(new HashSet<>(Arrays.asList(YEAR, INVITE, MONTH)), new HashSet<>(rotatedTitles(open())));
        } finally {
            banners.put("randomize", 0);
        }
        JsonNode kept = banners.get("banners");
        // An empty banners array, with the kept one restored afterwards, is expected to leave the
        // pager without pages.
        banners.putArray("banners");
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("AZB", 0).edit().clear().commit();
            // the opens counted so far, which would bring the last-chance offer
            RuntimeEnvironment.getApplication().getSharedPreferences("PremiumPurchaseActivity", 0).edit().clear().commit();
            assertEquals(new ArrayList<String>(), rotatedTitles(open()));
        } finally {
            banners.set("banners", kept);
        }

        // A subscription receipt makes the user premium on the backend for the next open.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        ViewGroup slot = open().findViewById(R.id.ads_container);
        // A premium user's slot holds an EmptyAdSwitcherImpl that is GONE and takes no space.
        assertTrue(slot.getChildAt(0) instanceof EmptyAdSwitcherImpl);
        assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
    }

    @Test
    public void buysTheBannersProductOpensTheInviteAndUpsellsOnClose() throws Exception {
        MainActivity main = open();
        // Called for its settle, so the banner pages exist before they are clicked.
        rotatedTitles(main);
        List<String> purchases = new ArrayList<>();
        Field helper = MainActivity.class.getDeclaredField("mAdPaymentHelper");
        helper.setAccessible(true);
        // The helper's paymentManager field is swapped by reflection for a subclass that records
        // each product identifier instead of buying.
        Field manager = AdPaymentHelper.class.getDeclaredField("paymentManager");
        manager.setAccessible(true);
        manager.set(helper.get(main), new PaymentManager(main) {
            @Override
            public void purchaseProduct(String identifier) {
                purchases.add(identifier);
            }
        });

        // The month banner's btnView asks to buy the product ending in .1m.
        banner(main, MONTH).findViewById(R.id.btnView).performClick();
        assertEquals(Arrays.asList("com.fitnessbuddy.premium.sleeptimeplus.1m"), purchases);

        // A click on the whole invite banner opens SendReferralActivity.
        banner(main, INVITE).performClick();
        assertEquals(SendReferralActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Debug mode with APP_EVENTS logging makes the Facebook SDK write its events to the log
        // that ShadowLog reads; debug mode is turned off again in finally.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            banner(main, YEAR).findViewById(R.id.ad_view_banner_close).performClick();
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
        }
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // Any log line carrying the event name is enough to pass.
            logged |= item.msg.contains("Heart Rate-Monitor-Ad-Event");
        }
        assertTrue(logged);
    }
}
