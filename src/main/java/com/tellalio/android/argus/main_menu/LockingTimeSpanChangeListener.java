/*
 * Gates the insights time-span selector behind a paid-features policy: while the policy keeps
 * spans locked, choosing a non-null controller is refused and an upgrade dialog is shown, and span
 * buttons get a lock glyph in front of their title. shouldChangeTimeSpanRangeController stores the
 * refused controller in a field, and the dialog's upgrade handler later reads it to pick an
 * analytics label before opening the purchase screen. setupTimeSpanRangeViewForController builds
 * the week, month or year title, and the anonymous ReplacementSpan draws the glyph larger than the
 * text around it. The policy is read fresh on every call through PaidFeaturesPolicyProvider.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.insights.InsightsStatisticsFragment;
import com.tellalio.android.argus.newsfeed.CustomTypefaceSpan;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;
import com.facebook.appevents.AppEventsLogger;

import hell.views.Checkable;

/**
 * Displays an upgrade prompt when a locked time span is selected.
 */
public class LockingTimeSpanChangeListener implements OnTimeSpanRangeChangedListener
{
    /**
     * Store package id; only goToPlayStore reads it, to build its two store URIs.
     */
    private final String proVersionPackageId;
    /**
     * Last controller refused while spans were locked; the upgrade button's handler reads it, so
     * it has to be set before displayUpgradePrompt runs.
     */
    private TimeSpanRangeController controller;
    /**
     * A new logger is created each time the prompt is shown.
     */
    private AppEventsLogger mEventsLogger;

    public LockingTimeSpanChangeListener(String proVersionPackageId)
    {
        this.proVersionPackageId = proVersionPackageId;
    }

    /**
     * Nothing to do after a change, since this listener only vetoes changes and labels the
     * buttons.
     */
    @Override
    public void onChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller)
    {
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller)
    {
        // Returning true allows the change; a null controller is allowed even when spans are
        // locked.
        if (shouldUnlockTimeSpans(activity)|| controller==null)
            return true;

        // A fragment that is out of sight gets a silent refusal, with no dialog.
        if (ContextUtils.isOutOfSight(statisticsFragment))
            return false;
        // The dialog is built only for an activity that is not finishing; the change is refused
        // whether or not the dialog appears.
        if (ContextUtils.isNotFinishing(activity))
        {
            // Kept for the dialog's click handler, which runs later.
            this.controller=controller;
            displayUpgradePrompt(activity);
        }
        return false;
    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller, Checkable view)
    {
        // The title is picked by controller type; a null or unrecognised controller leaves it
        // null, and the method returns without touching the view.
        if(shouldUnlockTimeSpans(activity))
        {
    		String title = null;
            if (controller instanceof WeekSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_week);
            }
            else if (controller instanceof MonthSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_month);
            }
            else if (controller instanceof YearSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_year);
            }

            if (!(view instanceof TextView) || TextUtils.isEmpty(title))
                return;


            // With an empty prefix the two spans cover the range 0 to 0, so the whole title keeps
            // the view's own typeface.
            String lockedIcon="";
            String full_title = title;

        	Typeface typeFaceSet = TextUtils.loadTypefaceFromAssets(activity, activity.getString(R.string.font_path_argus_set));
            SpannableString ssTitle = new SpannableString(full_title);
            ssTitle.setSpan(new CustomTypefaceSpan(typeFaceSet), 0, lockedIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ssTitle.setSpan(getReplacementSpan(activity), 0, lockedIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            Typeface fontNormal = ((TextView) view).getTypeface();

            // ToggleButton swaps its text to textOn or textOff whenever its checked state changes,
            // so both must hold the title or a later toggle would overwrite the setText below.
            if (view instanceof ToggleButton)
            {
                ((ToggleButton) view).setTextOn(ssTitle);
                ((ToggleButton) view).setTextOff(ssTitle);
            }

            ((TextView) view).setText(ssTitle);
        }
        else
        {
            // Reached only when the policy reported locked spans at the first check; the check
            // further down asks the policy again before choosing between the plain and the locked
            // title.
            String title = null;
            if (controller instanceof WeekSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_week);
            }
            else if (controller instanceof MonthSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_month);
            }
            else if (controller instanceof YearSpanRangeController)
            {
                title = activity.getString(R.string.insights_span_year);
            }

            if (!(view instanceof TextView) || TextUtils.isEmpty(title))
                return;


            if (shouldUnlockTimeSpans(activity))
            {
                Typeface fontNormal = ((TextView) view).getTypeface();

                if (view instanceof ToggleButton)
                {
                    ((ToggleButton) view).setTextOn(title);
                    ((ToggleButton) view).setTextOff(title);
                }

                ((TextView) view).setText(title);
            }
            else
            {
                // Glyph and title are joined by a space; with a one-character glyph and a
                // four-character title, full_title has 6 characters and both spans cover only
                // index 0 to 1, so the space and the title keep the view's font.
                String lockedIcon = ArgusIconMap.getInstance().get("lock");
                String full_title = lockedIcon + " " + title;


                Typeface typeFaceSet = TextUtils.loadTypefaceFromAssets(activity, activity.getString(R.string.font_path_argus_set));
                SpannableString ssTitle = new SpannableString(full_title);
                // The typeface span is added before the replacement span over the same range, so
                // the paint handed to the replacement span already carries the icon font when it
                // measures and draws the glyph.
                ssTitle.setSpan(new CustomTypefaceSpan(typeFaceSet), 0, lockedIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                ssTitle.setSpan(getReplacementSpan(activity), 0, lockedIcon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                Typeface fontNormal = ((TextView) view).getTypeface();

                if (view instanceof ToggleButton)
                {
                    ((ToggleButton) view).setTextOn(ssTitle);
                    ((ToggleButton) view).setTextOff(ssTitle);
                }

                ((TextView) view).setText(ssTitle);
            }
        }
    }

    /**
     * Shows a cancellable dialog; the positive button logs an analytics event and then opens
     * PremiumPurchaseActivity, while the negative button has no listener and only dismisses.
     */
    private void displayUpgradePrompt(final Activity activity)
    {
        mEventsLogger = AppEventsLogger.newLogger(activity);

        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.dialog_please_upgrade_title)
                .setMessage(R.string.dialog_please_upgrade_message)
                .setPositiveButton(R.string.action_upgrade,  (dialog, which) ->
                {
                    // Send the event
                    Bundle params = new Bundle();
                    // The label family is chosen by comparing this constant with package names;
                    // with the value assigned here neither comparison matches, so the final
                    // branch's heart-rate labels are the ones sent.
                    String app_package_name = "com.tellalio.android.sleeptime.paid";
                    if(app_package_name.equalsIgnoreCase("com.tellalio.android.sleeptime"))
                    {
                        // The span type is found by searching the controller's toString for its
                        // class name; if toString does not contain one of the three names, no
                        // label is added and the event is logged with an empty bundle.
                        if(controller.toString().contains("WeekSpanRangeController"))
                        {
                            params.putString("Selection Screen","Sleep Insights Week Selection");
                        }
                        else if(controller.toString().contains("MonthSpanRangeController"))
                        {
                            params.putString("Selection Screen","Sleep Insights Month Selection");
                        }
                        else if(controller.toString().contains("YearSpanRangeController"))
                        {
                            params.putString("Selection Screen","Sleep Insights Year Selection");
                        }
                    }
                    else if (app_package_name.equalsIgnoreCase("com.tellalio.android.caloriesbuddy"))
                    {
                        if(controller.toString().contains("WeekSpanRangeController"))
                        {
                            params.putString("Selection Screen","Body Weight Tab - Insights Week Selection");
                        }
                        else if(controller.toString().contains("MonthSpanRangeController"))
                        {
                            params.putString("Selection Screen","Body Weight Tab - Insights Month Selection");
                        }
                        else if(controller.toString().contains("YearSpanRangeController"))
                        {
                            params.putString("Selection Screen","Body Weight Tab - Insights Year Selection");
                        }
                    }
                    else
                    {
                        if(controller.toString().contains("WeekSpanRangeController"))
                        {
                            params.putString("Selection Screen","Heart Rate Insights Week Selection");
                        }
                        else if(controller.toString().contains("MonthSpanRangeController"))
                        {
                            params.putString("Selection Screen","Heart Rate Insights Month Selection");
                        }
                        else if(controller.toString().contains("YearSpanRangeController"))
                        {
                            params.putString("Selection Screen","Heart Rate Insights Year Selection");
                        }
                    }
                    // The event is logged before the purchase screen starts, so it is recorded
                    // even if that screen is then left.
                    mEventsLogger.logEvent("AA_Application Premium Select", params);

                    PremiumPurchaseActivity.start(activity);
                })
                .setNegativeButton(R.string.action_cancel, null)
                .create()
                .show();
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity handles it; the fallback call is not guarded, so with no browser either,
     * ActivityNotFoundException propagates.
     */
    private void goToPlayStore(Activity activity)
    {
        Uri uri = Uri.parse("market://details?id=" + proVersionPackageId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            activity.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            uri = Uri.parse("http://play.google.com/store/apps/details?id=" + proVersionPackageId);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * No caching: each call asks the provider again, so a change in the policy shows up on the
     * next check.
     */
    private boolean shouldUnlockTimeSpans(Context context)
    {
        PaidFeaturesPolicyProvider provider = PaidFeaturesPolicyProvider.from(context);
        return provider.shouldUnlockTimeSpans();
    }

    /**
     * Draws the lock glyph at 1.4 times the line's text size and reports only 80% of that enlarged
     * width as its advance, so the title sits closer to the glyph; fm is left untouched, so the
     * larger glyph does not raise the line height.
     */
    private ReplacementSpan getReplacementSpan(Activity activity)
    {
        return new ReplacementSpan()
        {
            private static final float TEXT_SIZE_RATIO = 1.4f;
            private static final int PADDING_BOTTOM_DP=1;

            // In pixels; set once by init from the 1 dp constant.
            private float paddingBottom;
            // Written by getSize; draw measures nothing and does not read it.
            private float measuredDoubleSize;

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                float baseSize = paint.getTextSize();
                paint.setTextSize(TEXT_SIZE_RATIO * baseSize);
                measuredDoubleSize = paint.measureText(text, start, end);
                // The paint is shared with the rest of the line, so its size must be restored or
                // the following text would be enlarged too.
                paint.setTextSize(baseSize);
                // Example: at a 20 px base size the glyph is measured at 28 px; if it measures 30
                // px wide, the reported width is Math.round(24.0) = 24.
                return Math.round(measuredDoubleSize * 0.8f);
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                float baseSize = paint.getTextSize();
                paint.setTextSize(TEXT_SIZE_RATIO * baseSize);
                // The baseline is placed at the line's bottom minus the padding rather than at y,
                // so the enlarged glyph rests near the bottom edge; at density 2.0 that is 2 px
                // above bottom.
                canvas.drawText(text, start, end, x, bottom - paddingBottom, paint);
                paint.setTextSize(baseSize);
            }

            // Called right after construction because an anonymous class cannot declare a
            // constructor; returning this lets the span be built and returned in one expression.
            private ReplacementSpan init(Context context) {
                float density = context.getResources().getDisplayMetrics().density;
                paddingBottom = PADDING_BOTTOM_DP * density;
                return this;
            }
        }.init(activity);
    }
}
