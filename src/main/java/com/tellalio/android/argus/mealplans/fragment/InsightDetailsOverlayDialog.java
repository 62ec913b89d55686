package com.tellalio.android.argus.mealplans.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.tellalio.android.argus.R;

/**
 * The second page of the hints: what the insights and the meal-plan test bring.
 */
public class InsightDetailsOverlayDialog extends Dialog {

    public InsightDetailsOverlayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_insight_details);
        findViewById(R.id.insight_details_done).setOnClickListener(v -> dismiss());
    }
}
