/*
 * Shows the end of the heart-rate setup and moves on when the next button is tapped. onCreate
 * reads the optional onboarding list from the extras, styles the button and status bar, and sets
 * fixed heart-zone and age/gender texts when the stored gender or date of birth in IHR_Preferences
 * is empty. The next button follows the onboarding list if one was passed and otherwise opens
 * MeasurementActivity. The toolbar back arrow clears the stored gender before finishing.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;

import junit.framework.Assert;

public class SetupCompleteActivity extends OnBoardingBaseActivity
{
    public static final String TAG = SetupCompleteActivity.class.getSimpleName();

    @BindView(R.id.heartzoneText)
    protected TextView heartzoneText;
    @BindView(R.id.agegenderText)
    protected TextView agegenderText;
    @BindView(R.id.insightsText)
    protected TextView insightText;
    @BindView(R.id.premiumText)
    protected TextView premiumText;
    @BindView(R.id.fragment_icon)
    protected CenteredCustomFontView bulbIcon;
    @BindView(R.id.nextBtnView)
    protected RelativeLayout nextBtnView;

    private ArrayList<String> onBoardingViews;

    /**
     * An empty or missing value under either key counts as not set in onCreate.
     */
    public static final String PREF = "IHR_Preferences";
    public static final String PREF_GENDER_VALUE = "genderValue";
    public static final String PREF_DOB_VALUE = "dateOfBirthValue";
    private SharedPreferences prefs;

    /**
     * Starts a new Activity with the specified flags.
     */
    public static void start(@NonNull Context context, Integer... intentFlags) {
        Assert.assertNotNull("context", context);
        Intent intent = new Intent(context, SetupCompleteActivity.class);
        for (Integer flag : intentFlags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hr_setup_complete_without_age_gender);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            onBoardingViews = (ArrayList<String>) extras.get(OnBoardingBaseActivity.ON_BOARDING_ACTIVITIES);
        }
        Globals.changeDrawableBackground(nextBtnView, SetupCompleteActivity.this, R.color.buttonColor);

        prefs = getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The "" default makes a missing key and a stored empty string behave alike, and
        // equalsIgnoreCase("") is just an emptiness test; if both values are present the layout's
        // own texts stay.
        if ((prefs.getString(PREF_GENDER_VALUE, "").equalsIgnoreCase("")) || (prefs.getString(PREF_DOB_VALUE, "").equalsIgnoreCase("")))
        {
            heartzoneText.setText(R.string.heart_rate_zone_text);
            agegenderText.setText(R.string.age_gender_text);
        }

        initBackArrow();

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
        bulbIcon.setText(ArgusIconMap.getInstance().get("highlights").toString());

        nextBtnView.setOnClickListener(v -> {
            // Without a list, MeasurementActivity is started with no flags and no extras, so it
            // too runs without an onboarding list.
            if(onBoardingViews != null) {
                moveToNextIntent(TAG, onBoardingViews);
            }else {
                MeasurementActivity.start(SetupCompleteActivity.this);
            }
            finish();
        });
    }

    private void initBackArrow()
    {
        CenteredCustomFontView backArrow = (CenteredCustomFontView)findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // prefs is assigned in onCreate before initBackArrow is called, so the listener can use
        // it; clearing only the gender is enough to make the emptiness check true on the next
        // visit, and apply does not block finish.
        backArrow.setOnClickListener((v) -> {
            //if back is pressed, have a clean start by setting selected gender to nothing
            prefs.edit().putString(PREF_GENDER_VALUE, "").apply();
            finish();
        });
    }
}
