package com.tellalio.android.argus.ads;

/**
 * A banner that follows its screen's pause and resume.
 */
public interface Pausable {

    void onPause();

    void onResume();
}
