/*
 * Hosts an InstantHeartRateFragment. When it reports a result, the pulse and its beat list go to a
 * HeartRateMeasurementController, whose completion opens the stored check-in's details and closes
 * this screen.
 */
package com.tellalio.android.argus.check_ins.details;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.instantheartrate.InstantHeartRateFragment;
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener;

/**
 * The entry screen of the heart-rate definition: it measures the pulse, stores it and opens the
 * check-in's details.
 */
public class HeartRateResolverActivity extends AppCompatActivity implements OnHeartMeasurementCompleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment_container);
        // The fragment is added only on first creation; after a restore the fragment manager
        // brings it back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_with_fragment_container, InstantHeartRateFragment.newInstance(false)).commitNow();
        }
    }

    @Override
    public void onMeasurementComplete(InstantHeartRateFragment f, int heartRate) {
        HeartRateMeasurementController controller = new HeartRateMeasurementController(getApplication(),
                ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null), f.hb);
        // The controller posts this on the main looper, either once the backend holds the check-in
        // or straight after insertion when no session exists. The showRater flag is ignored here.
        controller.completeListener = (showRater, checkIn) -> {
            CheckinDetailActivity.start(this, checkIn.getType(), checkIn.getSubtype(), checkIn.getRemoteId(), checkIn.getUserId(), null);
            finish();
        };
        // Passing "false" marks this as not the setup's measurement, so showRater comes out true.
        controller.handleHeartRateMeasurement(heartRate, "false");
    }
}
