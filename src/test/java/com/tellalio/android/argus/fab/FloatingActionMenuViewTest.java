/*
 * Before each test a user is signed up and the main screen is launched; the tests then drive the
 * floating action button menu, whose options are the children of fab_menu_bg, each with an icon
 * and a text label. The first test checks the layout: the button does not cover clock_start, and
 * every label is shown whole and overlaps no icon. It also checks the label order, then adds a
 * body weight through the resolver and completion screens and confirms both the local store and a
 * backend download hold the value. The second test shows Cardio leading to the purchase screen
 * until a subscription receipt is recorded and premium status is checked again. choose selects by
 * position, so it relies on the label order asserted here.
 */
package com.tellalio.android.argus.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.SelectMovableActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuViewTest {

    private MainActivity mMain;

    @Before
    public void openTheMainScreen() throws Exception {
        AppHost.signUp();
        mMain = (MainActivity) AppHost.launch();
    }

    /**
     * Opens the menu, taps the option at the index and follows the screen it opens.
     */
    private Activity choose(int option) throws Exception {
        mMain.findViewById(R.id.fab).performClick();
        AppHost.settle();
        // The options container is asserted visible after the tap, so a menu that failed to open
        // stops the test here and not at the child lookup.
        ViewGroup options = mMain.findViewById(R.id.fab_menu_bg);
        assertEquals(View.VISIBLE, options.getVisibility());
        // The tap goes to the option's icon, not its label.
        options.getChildAt(option).findViewById(R.id.fab_item_icon).performClick();
        AppHost.settle();
        // The started intent is taken from the application shadow, which removes it from the
        // queue, and AppHost.show brings up the screen it names.
        return AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void addsABodyWeightThatTheStoreAndTheBackendKeep() throws Exception {
        Rect start = new Rect();
        Rect button = new Rect();
        mMain.findViewById(R.id.clock_start).getGlobalVisibleRect(start);
        mMain.findViewById(R.id.fab).getGlobalVisibleRect(button);
        // Global visible rectangles are compared, so the check covers overlap on screen whichever
        // parent each view sits in.
        assertTrue(!Rect.intersects(start, button));
        mMain.findViewById(R.id.fab).performClick();
        // Instead of a settle, the main looper is advanced by exactly the menu's DURATION, so
        // positions are read once the opening animation time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FloatingActionMenuView.DURATION));
        ViewGroup options = mMain.findViewById(R.id.fab_menu_bg);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView label = options.getChildAt(i).findViewById(R.id.fab_item_text);
            labels.add(label.getText().toString());
            // The label text is passed as the assertion message, so a failure names the option
            // that was clipped.
            assertTrue(labels.get(i), AppHost.showsWhole(label));
            Rect shown = new Rect();
            label.getGlobalVisibleRect(shown);
            // Every label is checked against every icon, including the icon in its own row.
            for (int other = 0; other < options.getChildCount(); other++) {
                Rect icon = new Rect();
                options.getChildAt(other).findViewById(R.id.fab_item_icon).getGlobalVisibleRect(icon);
                assertTrue(labels.get(i), !Rect.intersects(shown, icon));
            }
        }
        assertEquals(Arrays.asList("Cardio", "Workout", "Body weight", "Water", "Search food", "Food photo"), labels);
        // The menu is tapped again before choose, which begins with its own tap on the button and
        // then asserts the options are visible.
        mMain.findViewById(R.id.fab).performClick();
        AppHost.settle();

        // Position 2 is "Body weight" in the order asserted above.
        UserActivityResolverActivity entry = (UserActivityResolverActivity) choose(2);
        assertEquals("Body weight", entry.getTitle().toString());
        ((EditText) entry.findViewById(R.id.resolver_value)).setText("72.5");
        entry.findViewById(R.id.resolver_next).performClick();
        // This intent is read from the entry screen's own shadow, not from the application shadow.
        CompletionActivity completion = (CompletionActivity) AppHost.show(shadowOf(entry).getNextStartedActivity());
        completion.findViewById(R.id.toolbar_accept_button).performClick();
        AppHost.settle();
        assertTrue(completion.isFinishing());
        // The type query has null for both remaining arguments, and exactly one weight row is
        // expected.
        CheckInsCursor stored = new CheckInsDatabase().queryByType("weight", null, null);
        assertEquals(1, stored.getCount());
        ICheckIn weight = stored.getObjectAtPosition(0);
        // The cursor is closed once the check-in object has been read out, and only that object is
        // used afterwards.
        stored.close();
        assertEquals(72.5, weight.getValue(), 0);
        List<CheckIn> received = API.getInstance().callRequest(new CheckInsDownloadRequest());
        // Matching remote ids show that the backend stores the check-in under the same id as the
        // local row; the first downloaded item is taken as that weight.
        assertEquals(weight.getRemoteId(), received.get(0).getRemoteId());
        assertEquals(72.5, received.get(0).getValue(), 0);
    }

    @Test
    public void offersCardioToPremiumUsersOnly() throws Exception {
        // A newly signed-up user is not premium, so Cardio at position 0 opens the purchase
        // screen.
        assertEquals(PremiumPurchaseActivity.class, choose(0).getClass());

        // The inner receipt is JSON carried as a string value inside the outer JSON, so its quotes
        // are escaped twice.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        // Premium status is checked again for the current session and settled, so the next menu
        // tap sees the subscription.
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
        Activity movable = choose(0);
        assertEquals(SelectMovableActivity.class, movable.getClass());
        // The screen text must match exactly, line breaks included.
        assertEquals("GPS\n◉\nRunning\n◉\nWalking\n", AppHost.screenText(movable));
    }
}
