/*
 * Shows a full-screen overlay that the user can't dismiss with back or an outside touch; the only
 * way out is the next button. Its bound panels get their colours in onCreate. The next button
 * opens InsightDetailsOverlayDialog over it and then dismisses this dialog half a second later, so
 * the two overlays form a chain.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Globals;

public class InsightOverlayDialog extends Dialog {
    @BindView(R.id.measurementView)
    protected LinearLayout measurementView;

    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    @BindView(R.id.measurementTooltipView)
    protected RelativeLayout measurementTooltipView;

    @BindView(R.id.mealplanTestHint)
    protected RelativeLayout mealplanTestHint;

    @BindView(R.id.learnMorehint)
    protected RelativeLayout learnMorehint;

    @BindView(R.id.arrow)
    protected AppCompatImageView arrow;

    @BindView(R.id.arrow1)
    protected AppCompatImageView arrow1;

    @BindView(R.id.generateReport)
    protected Button insightButton;

    @BindView(R.id.learnMore)
    protected LinearLayout learnMore;

    @BindView(R.id.upArrow)
    protected AppCompatImageView upArrow;

    public InsightOverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);// disable dialog to close on back press or outside touch
        setContentView(R.layout.fragment_insight_overlay);
        // Binding must come after setContentView, because ButterKnife looks the ids up in the
        // inflated content; before this call every @BindView field is still null.
        ButterKnife.bind(this);

        // Each panel in the overlay has its background drawable recoloured through the shared
        // helper; all of the bound views are already set at this point.
        Globals.changeDrawableBackground(measurementView, getContext(), R.color.food_details_tag_text_color);
        Globals.changeDrawableBackground(nextBtnView, getContext(), R.color.blue);
        Globals.changeDrawableBackground(measurementTooltipView, getContext(), R.color.white);
        Globals.changeDrawableBackground(mealplanTestHint, getContext(), R.color.white);
        Globals.changeDrawableBackground(learnMorehint, getContext(), R.color.white);
        /**
         * click to see insight details overlay
         */
        nextBtnView.setOnClickListener(view -> {
            InsightDetailsOverlayDialog dialog = new InsightDetailsOverlayDialog(getContext(),
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.show();
            // The details overlay is shown first, and this dialog is dismissed 500 ms later, so
            // one overlay stays on screen while the other takes over. The Handler is created on
            // the click (main) thread, so dismiss runs there too.
            new Handler().postDelayed(() -> {
                dismiss();
            }, 500L);
        });
    }

    @Override
    public void onBackPressed() {
        // Not cancelable, so back leaves the overlay up and the app running.
        super.onBackPressed();
    }
}
