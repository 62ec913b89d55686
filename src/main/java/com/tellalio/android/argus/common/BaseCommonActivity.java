package com.tellalio.android.argus.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's full-screen activities that share the parts' common look.
 */
public class BaseCommonActivity extends AppCompatActivity {

    /**
     * Takes the whole screen, without the status bar.
     */
    protected void setupFullscreen() {
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
