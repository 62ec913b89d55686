package com.tellalio.android;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.karumi.dexter.Dexter;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

/**
 * Base of the apps' Application classes: sets up what every part relies on (the application
 * context, Dexter's permission requests, Facebook's app events, the logger tag) and hands on a
 * legacy database.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContextProvider.setApplicationContext(this);
        Dexter.initialize(this);
        FacebookSdk.sdkInitialize(this);
        Log.setDefaultTag(getDefaultLoggerTag());
    }

    public abstract String getDefaultLoggerTag();

    protected abstract LegacyDatabaseHelper getLegacyDatabaseHelper();

    /**
     * Opens the legacy database, if the old app left one, so that its helper's upgrade hands
     * its data on. Without the file nothing is created.
     */
    protected void transferDatabaseFromLegacyApp() {
        LegacyDatabaseHelper helper = getLegacyDatabaseHelper();
        if (getDatabasePath(helper.getLegacyDatabaseName()).exists()) {
            helper.getWritableDatabase();
            helper.close();
        }
    }
}
