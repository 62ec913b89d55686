/*
 * Builds the heart-rate home inside a vertical LinearLayout: the constructor inflates the layout
 * and wires the premium crown, the calories circle and goal, and the row of tiles, each click
 * going through a small listener class back to one of the package-private handlers here. The host
 * then calls showNotice with a PaymentManager, and AZB is given the private overload as its
 * callback; that overload counts the visit, shows at most one notice in a fixed priority order,
 * then adds the first-visit overlay over the activity's content. Every "once" decision lives in
 * the private "HeartRateHome" preferences, shared by the notice choice, the overlay, alert
 * acknowledgement and the rating flag.
 */
package com.tellalio.android.instantheartrate.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.googlefit.GoogleFitIntegrationActivity;
import com.tellalio.android.argus.heartrate_setup.SetupCompleteActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.rate.SuggestionActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.settings.CaloriesSettingsActivity;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;

import java.util.Map;

/**
 * The heart-rate home: the calories circle and the round tiles of the app's screens, the premium
 * crown for free users, a hint over it on the first visit, and one notice at a time: a purchase
 * not yet registered, the app settings' message, the offer to set up the heart rate, or the
 * request for a rating.
 */
public class MainViewGroupNew extends LinearLayout {

    /**
     * Keys in the private preferences: KEY_OPENS counts showNotice calls, and each of the others
     * is a flag that, once true, keeps the overlay, the setup offer or the rating dialog from
     * showing again.
     */
    private static final String KEY_OVERLAY_SEEN = "overlaySeen";
    private static final String KEY_SETUP_OFFERED = "setupOffered";
    private static final String KEY_OPENS = "opens";
    private static final String KEY_RATED = "rateAsked";
    /**
     * The rating dialog becomes eligible once the counted opens reach this value, that is from the
     * fifth call on, and only when no notice earlier in the chain applies on that call.
     */
    private static final int OPENS_BEFORE_RATING = 5;

    private final SharedPreferences mPreferences;
    private final ViewGroup mTiles;
    /**
     * Set only by showNotice(PaymentManager); uploadReceipt calls through it, and the receipt
     * dialog is reached only from the chain that call starts.
     */
    private PaymentManager mPaymentManager;
    private View mOverlay;
    /**
     * The shown alert's id and link are kept here so the dialog's button handlers, which run after
     * showAZBAlterMsg returns, act on the right alert.
     */
    private String mAlertId;
    private String mAlertUrl;

    public MainViewGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's children directly under it, so the findViewById
        // calls that follow find them.
        LayoutInflater.from(context).inflate(R.layout.view_main_group_new, this, true);
        mTiles = findViewById(R.id.main_tiles);
        mPreferences = context.getSharedPreferences("HeartRateHome", Context.MODE_PRIVATE);
        View crown = findViewById(R.id.main_premium);
        crown.setOnClickListener(launchActivity(UpgradeStarterKitActivity.class));
        // Read once here from the profile's premium status: free users see the crown, premium
        // users do not.
        crown.setVisibility(PremiumStatus.isPremium(UserProfile.getPremiumStatus()) ? GONE : VISIBLE);
        showCaloriesCircle();
        // tile() inflates into mTiles, so this must run after mTiles is assigned above.
        addCircularView();
    }

    /**
     * Shows the notice due, once the app settings are synced; the payment manager uploads a
     * purchase not yet registered.
     */
    public void showNotice(PaymentManager paymentManager) {
        mPaymentManager = paymentManager;
        AZB.syncAppSettingsIfNeeded(this::showNotice);
    }

    private void showNotice() {
        // The count is raised and saved on every call before any notice is chosen, so a call that
        // shows another notice still counts toward the rating threshold.
        int opens = mPreferences.getInt(KEY_OPENS, 0) + 1;
        mPreferences.edit().putInt(KEY_OPENS, opens).apply();
        Map<String, Object> alert = AZB.getAlertMessage();
        // One notice per call, in this priority: a pending receipt, an alert not yet acknowledged,
        // the setup offer, the rating request. For example, on the fifth call with an
        // unacknowledged alert, the alert shows and the rating request waits for a later call.
        if (PremiumPurchaseActivity.getPendingReceipt(getContext()) != null) {
            updateReceiptToServer();
        } else if (alert != null && !mPreferences.getBoolean(String.valueOf(alert.get("id")), false)) {
            showAZBAlterMsg(alert);
        } else if (getContext().getSharedPreferences(SetupCompleteActivity.PREF, Context.MODE_PRIVATE)
                .getString(SetupCompleteActivity.PREF_GENDER_VALUE, "").isEmpty() && !mPreferences.getBoolean(KEY_SETUP_OFFERED, false)) {
            // Reached when the setup preferences hold no gender value, missing or empty, and the
            // setup offer has not been made yet.
            openDialogView();
        } else if (opens >= OPENS_BEFORE_RATING && !mPreferences.getBoolean(KEY_RATED, false)) {
            showDialog();
        }
        // Outside the chain, so the overlay is added on each call until it has been closed once,
        // and it can appear together with a notice dialog.
        if (!mPreferences.getBoolean(KEY_OVERLAY_SEEN, false)) {
            addOverlay();
        }
    }

    private View.OnClickListener launchActivity(Class cls) {
        return HomeLaunchClick.lambdaFactory$(this, cls);
    }

    void launch(Class cls, View view) {
        getContext().startActivity(new Intent(getContext(), cls));
    }

    private void openLink(String authority) {
        ParseDeepLinkActivity.launchDeepLinkActivity(getContext(), Uri.parse(DeepLinkUtils.SCHEME + "://" + authority));
    }

    private void updateReceiptToServer() {
        // Cancel has no listener, so it only closes the dialog; the upload button alone reaches
        // uploadReceipt.
        new AlertDialog.Builder(getContext()).setTitle(R.string.home_receipt_title).setMessage(R.string.home_receipt_message)
                .setPositiveButton(R.string.home_receipt_upload, HomeReceiptUploadClick.lambdaFactory$(this))
                .setNegativeButton(R.string.action_cancel, null).show();
    }

    /**
     * The purchase is registered as a finished purchase flow would register it.
     */
    void uploadReceipt(DialogInterface dialog, int which) {
        mPaymentManager.onActivityResult(0, 1002, null);
    }

    private void addOverlay() {
        // The overlay goes into the activity's content frame rather than into this view so it
        // covers the whole screen; the context must be an Activity for this cast.
        ViewGroup root = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        mOverlay = LayoutInflater.from(getContext()).inflate(R.layout.view_home_overlay, root, false);
        // A tap anywhere on the overlay and a tap on its done button both end in closeOverlay.
        mOverlay.setOnClickListener(HomeOverlayClick.lambdaFactory$(this, mOverlay));
        mOverlay.findViewById(R.id.home_overlay_done).setOnClickListener(HomeOverlayDoneClick.lambdaFactory$(this));
        root.addView(mOverlay);
    }

    void closeOverlay(View overlay, View clicked) {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // The flag is written only here, so an overlay that is never closed is added again on the
        // next showNotice.
        mPreferences.edit().putBoolean(KEY_OVERLAY_SEEN, true).apply();
    }

    void onOverlayDone(View clicked) {
        closeOverlay(mOverlay, clicked);
    }

    /**
     * The app settings' message; one with a link offers to open it. Either is shown until
     * acknowledged.
     */
    private void showAZBAlterMsg(Map<String, Object> alert) {
        // String.valueOf turns a missing id into the text "null", the same conversion showNotice
        // uses, so both read the same key.
        mAlertId = String.valueOf(alert.get("id"));
        mAlertUrl = (String) alert.get("url");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(String.valueOf(alert.get("title")))
                .setMessage(String.valueOf(alert.get("message")));
        // "Later" in either variant only dismisses, so the alert is offered again on the next
        // showNotice; open and OK both acknowledge it.
        if (mAlertUrl != null) {
            builder.setPositiveButton(R.string.home_alert_open, HomeLinkAlertOpenClick.lambdaFactory$(this))
                    .setNegativeButton(R.string.home_alert_later, HomeLinkAlertLaterClick.lambdaFactory$());
        } else {
            builder.setPositiveButton(android.R.string.ok, HomeAlertOkClick.lambdaFactory$(this))
                    .setNegativeButton(R.string.home_alert_later, HomeAlertLaterClick.lambdaFactory$());
        }
        builder.show();
    }

    static void dismissLinkAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void openAlertLink(DialogInterface dialog, int which) {
        // Acknowledged before the link opens, so leaving for the linked screen still counts the
        // alert as seen.
        acknowledgeAlert(dialog, which);
        ParseDeepLinkActivity.launchDeepLinkActivity(getContext(), Uri.parse(mAlertUrl));
    }

    static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void acknowledgeAlert(DialogInterface dialog, int which) {
        mPreferences.edit().putBoolean(mAlertId, true).apply();
    }

    private void tile(String glyph, int label, int color, View.OnClickListener listener) {
        TextView tile = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_home_tile, mTiles, false);
        // The tile shows two lines: the glyph from ArgusIconMap, then the label text.
        tile.setText(ArgusIconMap.getInstance().get(glyph) + "\n" + getContext().getString(label));
        // Each tile gets its own drawable, so one tile's colour leaves the others unchanged.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(getContext(), color));
        tile.setBackground(circle);
        tile.setOnClickListener(listener);
        mTiles.addView(tile);
    }

    /**
     * The round tiles of the screens the app has.
     */
    private void addCircularView() {
        // Tiles appear in mTiles in this order; the calories and meal plans tiles share the "food"
        // glyph and differ by label and colour.
        tile("heart", R.string.home_measure, R.color.buttonColor, HomeMeasureTileClick.lambdaFactory$(this));
        tile("highlights", R.string.home_insights, R.color.colorPrimary, HomeInsightsTileClick.lambdaFactory$(this));
        tile("knowledge_base", R.string.home_articles, R.color.new_fab_water, HomeArticlesTileClick.lambdaFactory$(this));
        tile("food", R.string.home_calories, R.color.calories_color, HomeCaloriesTileClick.lambdaFactory$(this));
        tile("food", R.string.meal_plans, R.color.food_details_tag_text_color, HomeMealPlansTileClick.lambdaFactory$(this));
        tile("workout", R.string.workout_plan, R.color.new_fab_workout, HomeWorkoutTileClick.lambdaFactory$(this));
        tile("status", R.string.home_google_fit, R.color.new_fab_search, HomeGoogleFitTileClick.lambdaFactory$(this));
        tile("technical_suggestion", R.string.home_settings, R.color.select_bar, HomeSettingsTileClick.lambdaFactory$(this));
        tile("premium", R.string.home_premium, R.color.orange, HomePremiumTileClick.lambdaFactory$(this));
        tile("tag", R.string.webview_title_groups, R.color.new_fab_weight, HomeGroupsTileClick.lambdaFactory$(this));
        tile("argus-add-challenge", R.string.menu_challenges, R.color.new_fab_workout, HomeChallengesTileClick.lambdaFactory$(this));
    }

    void onMeasureTile(View view) {
        launch(HeartRateResolverActivity.class, view);
    }

    void onInsightsTile(View view) {
        ReportsActivity.start(getContext(), "heartrate", System.currentTimeMillis());
    }

    void onArticlesTile(View view) {
        FullScreenWebViewActivity.start(BuildConfig.BLOG_ADDRESS, true);
    }

    void onGoogleFitTile(View view) {
        GoogleFitIntegrationActivity.start(getContext(), "Heart Rate Home");
    }

    void onSettingsTile(View view) {
        launch(InstantHeartRateSettingsActivity.class, view);
    }

    void onPremiumTile(View view) {
        launch(UpgradeStarterKitActivity.class, view);
    }

    void onGroupsTile(View view) {
        // Groups, challenges, calories and meal plans open through deep links rather than a direct
        // intent.
        openLink(DeepLinkUtils.AUTHORITY_GROUPS);
    }

    void onChallengesTile(View view) {
        openLink(DeepLinkUtils.AUTHORITY_CHALLENGE);
    }

    void onCaloriesTile(View view) {
        openLink(DeepLinkUtils.AUTHORITY_CALORIES);
    }

    void onMealPlansTile(View view) {
        openLink(DeepLinkUtils.AUTHORITY_MEALPLANS);
    }

    void onWorkoutTile(View view) {
        launch(WorkoutPlanActivity.class, view);
    }

    private void showCaloriesCircle() {
        findViewById(R.id.main_calories_circle).setOnClickListener(HomeCaloriesCircleClick.lambdaFactory$(this));
        findViewById(R.id.main_calories_goal).setOnClickListener(HomeCaloriesGoalClick.lambdaFactory$(this));
    }

    void onCaloriesCircle(View view) {
        launch(NutritionActivity.class, view);
    }

    void onCaloriesGoal(View view) {
        launch(CaloriesSettingsActivity.class, view);
    }

    /**
     * Asks, once, for a rating in the store, or for a suggestion.
     */
    private void showDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_rate_us);
        // Later only dismisses, so its listener holds the dialog alone and is bound to no
        // instance.
        dialog.findViewById(R.id.rate_us_later).setOnClickListener(HomeRateLaterClick.lambdaFactory$(dialog));
        dialog.findViewById(R.id.rate_us_rate).setOnClickListener(HomeRateClick.lambdaFactory$(this, dialog));
        dialog.findViewById(R.id.rate_us_suggest).setOnClickListener(HomeSuggestClick.lambdaFactory$(this, dialog));
        dialog.show();
        // Set as soon as the dialog shows, whichever button is pressed or none, so the request
        // appears at most once.
        mPreferences.edit().putBoolean(KEY_RATED, true).apply();
    }

    static void onRateLater(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void onRate(Dialog dialog, View view) {
        dialog.dismiss();
        // The store page is found by this app's package name through the market: scheme.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
    }

    void onSuggest(Dialog dialog, View view) {
        dialog.dismiss();
        launch(SuggestionActivity.class, view);
    }

    /**
     * Offers, once, to set up the heart rate for the user's age and gender.
     */
    private void openDialogView() {
        // Written before the dialog shows, so pressing later or dismissing still counts as
        // offered.
        mPreferences.edit().putBoolean(KEY_SETUP_OFFERED, true).apply();
        new AlertDialog.Builder(getContext()).setTitle(R.string.home_setup_title).setMessage(R.string.home_setup_message)
                .setPositiveButton(R.string.home_setup, HomeSetupClick.lambdaFactory$(this))
                .setNegativeButton(R.string.home_alert_later, null).show();
    }

    void onSetup(DialogInterface dialog, int which) {
        SetupCompleteActivity.start(getContext());
    }
}
