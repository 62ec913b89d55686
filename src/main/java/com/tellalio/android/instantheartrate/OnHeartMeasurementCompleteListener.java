package com.tellalio.android.instantheartrate;

/**
 * Hears the pulse that a measurement found, in beats per minute.
 */
public interface OnHeartMeasurementCompleteListener {

    void onMeasurementComplete(InstantHeartRateFragment f, int heartRate);
}
