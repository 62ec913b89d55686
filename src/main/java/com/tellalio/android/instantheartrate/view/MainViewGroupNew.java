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

    private static final String KEY_OVERLAY_SEEN = "overlaySeen";
    private static final String KEY_SETUP_OFFERED = "setupOffered";
    private static final String KEY_OPENS = "opens";
    private static final String KEY_RATED = "rateAsked";
    private static final int OPENS_BEFORE_RATING = 5;

    private final SharedPreferences mPreferences;
    private final ViewGroup mTiles;
    private PaymentManager mPaymentManager;
    private View mOverlay;
    private String mAlertId;
    private String mAlertUrl;

    public MainViewGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_main_group_new, this, true);
        mTiles = findViewById(R.id.main_tiles);
        mPreferences = context.getSharedPreferences("HeartRateHome", Context.MODE_PRIVATE);
        View crown = findViewById(R.id.main_premium);
        crown.setOnClickListener(launchActivity(UpgradeStarterKitActivity.class));
        crown.setVisibility(PremiumStatus.isPremium(UserProfile.getPremiumStatus()) ? GONE : VISIBLE);
        showCaloriesCircle();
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
        int opens = mPreferences.getInt(KEY_OPENS, 0) + 1;
        mPreferences.edit().putInt(KEY_OPENS, opens).apply();
        Map<String, Object> alert = AZB.getAlertMessage();
        if (PremiumPurchaseActivity.getPendingReceipt(getContext()) != null) {
            updateReceiptToServer();
        } else if (alert != null && !mPreferences.getBoolean(String.valueOf(alert.get("id")), false)) {
            showAZBAlterMsg(alert);
        } else if (getContext().getSharedPreferences(SetupCompleteActivity.PREF, Context.MODE_PRIVATE)
                .getString(SetupCompleteActivity.PREF_GENDER_VALUE, "").isEmpty() && !mPreferences.getBoolean(KEY_SETUP_OFFERED, false)) {
            openDialogView();
        } else if (opens >= OPENS_BEFORE_RATING && !mPreferences.getBoolean(KEY_RATED, false)) {
            showDialog();
        }
        if (!mPreferences.getBoolean(KEY_OVERLAY_SEEN, false)) {
            addOverlay();
        }
    }

    private View.OnClickListener launchActivity(Class cls) {
        return MainViewGroupNew$$Lambda$1.lambdaFactory$(this, cls);
    }

    void _lambda$launchActivity$33(Class cls, View view) {
        getContext().startActivity(new Intent(getContext(), cls));
    }

    private void openLink(String authority) {
        ParseDeepLinkActivity.launchDeepLinkActivity(getContext(), Uri.parse(DeepLinkUtils.SCHEME + "://" + authority));
    }

    private void updateReceiptToServer() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.home_receipt_title).setMessage(R.string.home_receipt_message)
                .setPositiveButton(R.string.home_receipt_upload, MainViewGroupNew$$Lambda$2.lambdaFactory$(this))
                .setNegativeButton(R.string.action_cancel, null).show();
    }

    /**
     * The purchase is registered as a finished purchase flow would register it.
     */
    void _lambda$updateReceiptToServer$34(DialogInterface dialog, int which) {
        mPaymentManager.onActivityResult(0, 1002, null);
    }

    private void addOverlay() {
        ViewGroup root = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        mOverlay = LayoutInflater.from(getContext()).inflate(R.layout.view_home_overlay, root, false);
        mOverlay.setOnClickListener(MainViewGroupNew$$Lambda$3.lambdaFactory$(this, mOverlay));
        mOverlay.findViewById(R.id.home_overlay_done).setOnClickListener(MainViewGroupNew$$Lambda$4.lambdaFactory$(this));
        root.addView(mOverlay);
    }

    void _lambda$addOverlay$35(View overlay, View clicked) {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        mPreferences.edit().putBoolean(KEY_OVERLAY_SEEN, true).apply();
    }

    void _lambda$addOverlay$36(View clicked) {
        _lambda$addOverlay$35(mOverlay, clicked);
    }

    /**
     * The app settings' message; one with a link offers to open it. Either is shown until
     * acknowledged.
     */
    private void showAZBAlterMsg(Map<String, Object> alert) {
        mAlertId = String.valueOf(alert.get("id"));
        mAlertUrl = (String) alert.get("url");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(String.valueOf(alert.get("title")))
                .setMessage(String.valueOf(alert.get("message")));
        if (mAlertUrl != null) {
            builder.setPositiveButton(R.string.home_alert_open, MainViewGroupNew$$Lambda$6.lambdaFactory$(this))
                    .setNegativeButton(R.string.home_alert_later, MainViewGroupNew$$Lambda$5.lambdaFactory$());
        } else {
            builder.setPositiveButton(android.R.string.ok, MainViewGroupNew$$Lambda$8.lambdaFactory$(this))
                    .setNegativeButton(R.string.home_alert_later, MainViewGroupNew$$Lambda$7.lambdaFactory$());
        }
        builder.show();
    }

    static void _lambda$showAZBAlterMsg$37(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void _lambda$showAZBAlterMsg$38(DialogInterface dialog, int which) {
        _lambda$showAZBAlterMsg$40(dialog, which);
        ParseDeepLinkActivity.launchDeepLinkActivity(getContext(), Uri.parse(mAlertUrl));
    }

    static void _lambda$showAZBAlterMsg$39(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    void _lambda$showAZBAlterMsg$40(DialogInterface dialog, int which) {
        mPreferences.edit().putBoolean(mAlertId, true).apply();
    }

    private void tile(String glyph, int label, int color, View.OnClickListener listener) {
        TextView tile = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_home_tile, mTiles, false);
        tile.setText(ArgusIconMap.getInstance().get(glyph) + "\n" + getContext().getString(label));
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
        tile("heart", R.string.home_measure, R.color.buttonColor, MainViewGroupNew$$Lambda$9.lambdaFactory$(this));
        tile("highlights", R.string.home_insights, R.color.colorPrimary, MainViewGroupNew$$Lambda$10.lambdaFactory$(this));
        tile("knowledge_base", R.string.home_articles, R.color.new_fab_water, MainViewGroupNew$$Lambda$11.lambdaFactory$(this));
        tile("food", R.string.home_calories, R.color.calories_color, MainViewGroupNew$$Lambda$17.lambdaFactory$(this));
        tile("food", R.string.meal_plans, R.color.food_details_tag_text_color, MainViewGroupNew$$Lambda$18.lambdaFactory$(this));
        tile("workout", R.string.workout_plan, R.color.new_fab_workout, MainViewGroupNew$$Lambda$19.lambdaFactory$(this));
        tile("status", R.string.home_google_fit, R.color.new_fab_search, MainViewGroupNew$$Lambda$12.lambdaFactory$(this));
        tile("technical_suggestion", R.string.home_settings, R.color.select_bar, MainViewGroupNew$$Lambda$13.lambdaFactory$(this));
        tile("premium", R.string.home_premium, R.color.orange, MainViewGroupNew$$Lambda$14.lambdaFactory$(this));
        tile("tag", R.string.webview_title_groups, R.color.new_fab_weight, MainViewGroupNew$$Lambda$15.lambdaFactory$(this));
        tile("argus-add-challenge", R.string.menu_challenges, R.color.new_fab_workout, MainViewGroupNew$$Lambda$16.lambdaFactory$(this));
    }

    void _lambda$addCircularView$41(View view) {
        _lambda$launchActivity$33(HeartRateResolverActivity.class, view);
    }

    void _lambda$addCircularView$42(View view) {
        ReportsActivity.start(getContext(), "heartrate", System.currentTimeMillis());
    }

    void _lambda$addCircularView$43(View view) {
        FullScreenWebViewActivity.start(BuildConfig.BLOG_ADDRESS, true);
    }

    void _lambda$addCircularView$44(View view) {
        GoogleFitIntegrationActivity.start(getContext(), "Heart Rate Home");
    }

    void _lambda$addCircularView$45(View view) {
        _lambda$launchActivity$33(InstantHeartRateSettingsActivity.class, view);
    }

    void _lambda$addCircularView$46(View view) {
        _lambda$launchActivity$33(UpgradeStarterKitActivity.class, view);
    }

    void _lambda$addCircularView$47(View view) {
        openLink(DeepLinkUtils.AUTHORITY_GROUPS);
    }

    void _lambda$addCircularView$48(View view) {
        openLink(DeepLinkUtils.AUTHORITY_CHALLENGE);
    }

    void _lambda$addCircularView$49(View view) {
        openLink(DeepLinkUtils.AUTHORITY_CALORIES);
    }

    void _lambda$addCircularView$50(View view) {
        openLink(DeepLinkUtils.AUTHORITY_MEALPLANS);
    }

    void _lambda$addCircularView$51(View view) {
        _lambda$launchActivity$33(WorkoutPlanActivity.class, view);
    }

    private void showCaloriesCircle() {
        findViewById(R.id.main_calories_circle).setOnClickListener(MainViewGroupNew$$Lambda$20.lambdaFactory$(this));
        findViewById(R.id.main_calories_goal).setOnClickListener(MainViewGroupNew$$Lambda$21.lambdaFactory$(this));
    }

    void _lambda$showCaloriesCircle$52(View view) {
        _lambda$launchActivity$33(NutritionActivity.class, view);
    }

    void _lambda$showCaloriesCircle$53(View view) {
        _lambda$launchActivity$33(CaloriesSettingsActivity.class, view);
    }

    /**
     * Asks, once, for a rating in the store, or for a suggestion.
     */
    private void showDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_rate_us);
        dialog.findViewById(R.id.rate_us_later).setOnClickListener(MainViewGroupNew$$Lambda$22.lambdaFactory$(dialog));
        dialog.findViewById(R.id.rate_us_rate).setOnClickListener(MainViewGroupNew$$Lambda$23.lambdaFactory$(this, dialog));
        dialog.findViewById(R.id.rate_us_suggest).setOnClickListener(MainViewGroupNew$$Lambda$24.lambdaFactory$(this, dialog));
        dialog.show();
        mPreferences.edit().putBoolean(KEY_RATED, true).apply();
    }

    static void _lambda$showDialog$54(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void _lambda$showDialog$55(Dialog dialog, View view) {
        dialog.dismiss();
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
    }

    void _lambda$showDialog$56(Dialog dialog, View view) {
        dialog.dismiss();
        _lambda$launchActivity$33(SuggestionActivity.class, view);
    }

    /**
     * Offers, once, to set up the heart rate for the user's age and gender.
     */
    private void openDialogView() {
        mPreferences.edit().putBoolean(KEY_SETUP_OFFERED, true).apply();
        new AlertDialog.Builder(getContext()).setTitle(R.string.home_setup_title).setMessage(R.string.home_setup_message)
                .setPositiveButton(R.string.home_setup, MainViewGroupNew$$Lambda$25.lambdaFactory$(this))
                .setNegativeButton(R.string.home_alert_later, null).show();
    }

    void _lambda$openDialogView$57(DialogInterface dialog, int which) {
        SetupCompleteActivity.start(getContext());
    }
}
