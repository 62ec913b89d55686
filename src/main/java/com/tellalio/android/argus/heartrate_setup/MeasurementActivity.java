/*
 * Hosts a heart-rate measurement fragment during onboarding and routes the user onward, either
 * when they skip or when a measurement completes. onCreate reads the optional onboarding list from
 * the intent extras, attaches the fragment unless one is already in the container, and wires the
 * later button. onMeasurementComplete hands the result to a HeartRateMeasurementController, whose
 * completion callback opens the check-in detail screen.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.HeartRateMeasurementController;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;

import java.util.ArrayList;

import junit.framework.Assert;

public class MeasurementActivity extends OnBoardingBaseActivity implements OnHeartMeasurementCompleteListener {

    private InstantHeartRateFragment heartRateFragment;
    private ArrayList<String> onBoardingViews;

    private static String LOG_TAG = MeasurementActivity.class.getSimpleName();

    @BindView(R.id.later)
    protected TextView laterBtn;

    /**
     * Set only in onMeasurementComplete; onResume checks it, so coming back to this screen after a
     * result has arrived finishes the activity instead of leaving it in front.
     */
    boolean isCompletionCalled = false;

    public static String MEASUREMENT_SETUP = "measurementSetup";

    public MeasurementActivity() {
    }

    /**
     * Starts a new Activity with the specified flags.
     */
    public static void start(@NonNull Context context, Integer... intentFlags) {
        // junit's Assert throws AssertionFailedError on a null context in any build; starting this
        // way adds no extras, so onBoardingViews stays null.
        Assert.assertNotNull("context", context);
        Intent intent = new Intent(context, MeasurementActivity.class);
        for (Integer flag : intentFlags) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // If the key is missing the cast yields null, and the later button then takes the
            // HRFutureMeasurementActivity branch.
            onBoardingViews = (ArrayList<String>) extras.get(OnBoardingBaseActivity.ON_BOARDING_ACTIVITIES);
        }

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the restored fragment is already in the container, so a new
        // one is created only when the lookup finds none, which avoids a second measurement
        // fragment.
        heartRateFragment = (InstantHeartRateFragment) fm.findFragmentById(R.id.activity_with_fragment_container);
        if (heartRateFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            heartRateFragment = InstantHeartRateFragment.newInstance(true);
            ft.replace(R.id.activity_with_fragment_container, heartRateFragment);
            ft.commitAllowingStateLoss();
        }

        laterBtn.setOnClickListener(v -> {
            // With a list, this activity's tag and the list go to the base class's
            // moveToNextIntent; both branches finish this activity so it does not stay behind the
            // next screen.
            if(onBoardingViews != null) {
                moveToNextIntent(LOG_TAG, onBoardingViews);
            }else {
                Intent fragmenactivityintent = new Intent(MeasurementActivity.this,HRFutureMeasurementActivity.class);
                startActivity(fragmenactivityintent);
            }
            finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCompletionCalled){
            finish();
        }
    }

    @Override
    public void onMeasurementComplete(InstantHeartRateFragment f, int heartRate)
    {
        isCompletionCalled = true;
        HeartRateMeasurementController heartRateController = new HeartRateMeasurementController(getApplication(),null, f.hb);
        heartRateController.handleHeartRateMeasurement(heartRate, "true");

        // The listener is assigned after the heart rate is handed over; when the controller
        // reports a check-in, its detail screen opens with measurementSetup set to "true" and this
        // activity finishes.
        heartRateController.completeListener = (showRater, checkin) -> {
            Bundle args = new Bundle();
            args.putString(MEASUREMENT_SETUP, "true");
            CheckinDetailActivity.start(MeasurementActivity.this, checkin.getType(), checkin.getSubtype(), checkin.getId(), checkin.getUserId(), args);
            finish();
        };
    }
}
