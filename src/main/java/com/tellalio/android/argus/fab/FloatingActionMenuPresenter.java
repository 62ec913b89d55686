/*
 * Drives the floating action menu. It gives its view six options, keeps the open or closed flag,
 * and on each change tells the view which animations and visibility to apply. When an option is
 * chosen it closes the menu and opens another screen. It requests the logged-in user profile on
 * construction, and the cardio and workout options run only once that profile has arrived and is
 * premium. onDestroy drops the view and the context.
 */
package com.tellalio.android.argus.fab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.SelectMovableActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import java.util.Arrays;

public class FloatingActionMenuPresenter
    implements FloatingActionMenuContract.Presenter,
UserProfileRetriever.UserRetrieveListener{
    private static final String TAG = "Presenter";

    /**
     * These action codes are stored in each FabOptionMenuItem and matched in onOptionItemClicked,
     * so each value must stay distinct.
     */
    public static final int ACTION_CARDIO = 0;
    public static final int ACTION_WORKOUT = 1;
    public static final int ACTION_BODY_WEIGHT = 2;
    public static final int ACTION_WATER = 3;
    public static final int ACTION_SEARCH = 4;
    public static final int ACTION_FOOD_PHOTO = 5;

    /**
     * The menu starts closed. onToggled flips this flag and onClose resets it.
     */
    private boolean isOpened = false;
    private FloatingActionMenuContract.View view;
    private Context context;
    /**
     * This stays null until onRetrieved runs. While it is null, the premium-gated options do
     * nothing.
     */
    private UserProfile user;
    private final UserProfileRetriever retriever;

    public FloatingActionMenuPresenter(
            FloatingActionMenuContract.View view, Context context) {
        this.view = view;
        this.context = context;
        retriever = new UserProfileRetriever();
        // The listener is registered before retrieve, so an answer that comes back at once is not
        // missed.
        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED);
    }

    @Override
    public void onCreate() {
        // The list order sets the view's item numbers 1 to 6. With six items, the first three go
        // in the left column and the last three in the right.
        view.createViewForMenuItems(Arrays.asList(
                new FabOptionMenuItem(R.string.new_fab_cardio, "location", R.color.new_fab_cardio, ACTION_CARDIO),
                new FabOptionMenuItem(R.string.new_fab_workout, "workout", R.color.new_fab_workout, ACTION_WORKOUT),
                new FabOptionMenuItem(R.string.new_fab_body_weight, "weight", R.color.new_fab_weight, ACTION_BODY_WEIGHT),
                new FabOptionMenuItem(R.string.new_fab_water, "water", R.color.new_fab_water, ACTION_WATER),
                new FabOptionMenuItem(R.string.new_fab_search, "magnifying-glass", R.color.new_fab_search, ACTION_SEARCH),
                new FabOptionMenuItem(R.string.new_fab_food_photo, "camera", R.color.new_fab_food_photo, ACTION_FOOD_PHOTO)));
    }

    @Override
    public void onDestroy() {
        view = null;
        context = null;
        // With the listener cleared, a profile that arrives after destruction is not delivered
        // here.
        retriever.setRetrieveListener(null);
    }

    @Override
    public void onToggled() {
        Log.d(TAG, "On Toggled!");
        // For example, a toggle from closed turns the flag true, so setupState runs the open
        // rotation, fades the background in and spreads the options.
        isOpened = !isOpened;
        setupState();
    }

    private void setupState() {
        if (isOpened) {
            view.showMainButtonOpenAnimation();
        } else {
            view.showMainButtonClosedAnimation();
        }

        view.setBackgroundVisible(isOpened);
        view.showOptionButtonsVisible(isOpened);
    }

    @Override
    public void onOptionItemClicked(FabOptionMenuItem item) {
        //click opens activity, so menu should close
        onClose();
        // A code that no case matches does nothing except close the menu.
        switch (item.action) {
            case ACTION_CARDIO:
                // This is gated: with no profile loaded yet, the tap closes the menu and nothing
                // opens.
                checkPremium(()-> context.startActivity(new Intent(context, SelectMovableActivity.class)));
                break;
            case ACTION_BODY_WEIGHT:
                // The options that are not gated open at once, whether or not a profile has been
                // loaded.
                startDefinedActivity("weight");
                break;
            case ACTION_FOOD_PHOTO:
                MainActivity.startWithCamera(context);
                break;
            case ACTION_WORKOUT:
                checkPremium(()-> startDefinedActivity("activity",
                                "workout"));
                break;
            case ACTION_WATER:
                ParseDeepLinkActivity.launchDeepLinkActivity(context, DeepLinkUtils.WATER_URI);
                break;
            case ACTION_SEARCH:
                // The food search link carries a meal label chosen from the current time of day.
                ParseDeepLinkActivity.launchDeepLinkActivity(context, DeepLinkUtils.getAddFoodUri(MealTimeHelper.getMealLabelByTimeOfDay()));
                break;
        }
    }

    /**
     * Runs ifPremium only when the loaded profile is premium. It opens the purchase screen when
     * the loaded profile is not premium, and does nothing at all while no profile is loaded.
     */
    private void checkPremium(Runnable ifPremium) {
        if (user != null) {
            if (PremiumStatus.isPremium(user.getPremiumStatus())) {
                ifPremium.run();
            } else {
                PremiumPurchaseActivity.start(context);
            }
        }
    }

    private void startDefinedActivity(String activityName){
        startDefinedActivity(activityName, null);
    }

    /**
     * subType is null when this is reached through the one-argument overload.
     */
    private void startDefinedActivity(String type,
                                      String subType)
    {
        ActivityDefinition activityDefinition =
                ActivityDefinitionsProvider.getInstance()
                        .getActivityForType(type, subType);

        openParseDeepLinkActivity(activityDefinition);
    }

    @Override
    public void onClose() {
        // The guard keeps a close while already closed from running the closed animation again.
        // Without it, the main button would turn a further -45 degrees, away from its resting
        // angle.
        if (isOpened) {
            isOpened = false;
            setupState();
        }
    }

    private void openParseDeepLinkActivity(ActivityDefinition activityDefinition) {
        Uri uri = DeepLinkUtils.newCheckInAddUri(activityDefinition);
        // When no link can be built for the definition, nothing is launched.
        if (uri != null)
            ParseDeepLinkActivity.launchDeepLinkActivity(context, uri);
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // Each call replaces any profile stored earlier.
        this.user = user;
    }
}
