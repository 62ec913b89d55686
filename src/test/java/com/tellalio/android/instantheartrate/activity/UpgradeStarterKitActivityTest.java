/*
 * Drives the upgrade starter-kit screen, for a signed-up user whose settings have been synced,
 * through its three buttons. The learn button must start the premium purchase screen. The premium
 * button must pass one product identifier to the payment manager. The start-free button must
 * finish the screen. Before any click, the screen's payment manager is replaced by reflection with
 * one whose purchaseProduct only records the identifier in a local list.
 */
package com.tellalio.android.instantheartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeStarterKitActivityTest {

    @Test
    public void startsFreeLearnsAboutPremiumOrBuysThroughThePaymentManager() throws Exception {
        AppHost.signUp();
        AZB.syncAppSettingsIfNeeded(() -> { });
        AppHost.settle();
        Activity kit = Robolectric.buildActivity(UpgradeStarterKitActivity.class).setup().get();
        List<String> purchases = new ArrayList<>();
        // Replaced after setup() has run the lifecycle, so the premium button reaches this
        // recorder. The name must match the private field exactly, or getDeclaredField throws
        // NoSuchFieldException.
        Field manager = UpgradeStarterKitActivity.class.getDeclaredField("mPaymentManager");
        manager.setAccessible(true);
        manager.set(kit, new PaymentManager(kit) {
            @Override
            public void purchaseProduct(String identifier) {
                purchases.add(identifier);
            }
        });

        kit.findViewById(R.id.learnPremium).performClick();
        AppHost.settle();
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        kit.findViewById(R.id.premiumbtnView).performClick();
        AppHost.settle();
        // List equality checks both the one-month product identifier and that purchaseProduct was
        // called exactly once.
        assertEquals(List.of("com.fitnessbuddy.premium.sleeptimeplus.1m"), purchases);
        kit.findViewById(R.id.startFree).performClick();
        assertTrue(kit.isFinishing());
    }
}
