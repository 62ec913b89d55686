package com.tellalio.android.argus.check_ins.details;

import android.support.v7.app.AppCompatActivity;

/**
 * The heart-rate entry screen, as the ad events name it.
 */
public abstract class HeartRateResolverActivity extends AppCompatActivity {
}
