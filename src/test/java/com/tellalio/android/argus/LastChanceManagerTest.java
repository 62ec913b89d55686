/*
 * Checks, against the test backend, that opening and closing MainActivity starts
 * LastChanceCounterActivity once for every configured number of opens for a free user, and never
 * for a premium one. Each test sets that number to three, signs a fresh user up and makes the
 * app's services bindable before any screen opens.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LastChanceManagerTest {

    /**
     * Sets NumberOfOpens under lastChanceCounterData to three in the backend's app settings before
     * any screen opens.
     */
    @Before
    public void signUpAndAskForThreeOpens() throws Exception {
        ((com.fasterxml.jackson.databind.node.ObjectNode) BackendServer.start(BuildConfig.API_ADDRESS).appSettings()
                .with("lastChanceCounterData").with("countdown-last-chance")).put("NumberOfOpens", 3);
        Session session = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        SessionController.setDefaultSession(session);
        // Without this, the services that MainActivity binds to would not answer.
        AppHost.bindServices();
    }

    /**
     * Opens the app the number of times; answers the screens that the openings started.
     */
    private static List<String> openTheApp(int times) {
        List<String> started = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // One full create-to-destroy cycle counts as one open; settle lets its requests answer
            // before the started screens are read.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            AppHost.settle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // The isPremium extra defaults to true when it is missing, so only a screen
                // started with it set to false reads false.
                started.add(next.getComponent().getClassName() + " " + next.getBooleanExtra("isPremium", true));
            }
        }
        return started;
    }

    @Test
    public void offersTheLastChanceOnceEveryNumberOfOpensToFreeUsers() throws Exception {
        // Opens one to three bring one offer to a free user, opens four and five bring none, and
        // open six brings the next: one offer every three opens.
        assertEquals("[" + LastChanceCounterActivity.class.getName() + " false]", openTheApp(3).toString());
        assertEquals(0, openTheApp(2).size());
        assertEquals(1, openTheApp(1).size());
    }

    @Test
    public void neverOffersItToPremiumUsers() throws Exception {
        // Records a subscription receipt with the backend; checkUserStatus then updates the
        // device's premium status, and settle waits for it.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
        // Six opens, two rounds of three, bring no offer.
        assertEquals(0, openTheApp(6).size());
    }
}
