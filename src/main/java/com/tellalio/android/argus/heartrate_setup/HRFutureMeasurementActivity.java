package com.tellalio.android.argus.heartrate_setup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;

/**
 * Tells the user who measures later where to measure from.
 */
public class HRFutureMeasurementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_future_measurement);
        findViewById(R.id.hr_future_measurement_ok).setOnClickListener(v -> finish());
    }
}
