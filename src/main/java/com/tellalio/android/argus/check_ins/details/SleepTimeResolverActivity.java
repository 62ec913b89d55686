package com.tellalio.android.argus.check_ins.details;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that hosts the ad slot, as the ad events name it; none of the sleep app's screens is one.
 */
public abstract class SleepTimeResolverActivity extends AppCompatActivity {
}
