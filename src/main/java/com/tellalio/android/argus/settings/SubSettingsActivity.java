/*
 * Base of a settings screen that edits one user profile. onCreate sets up the toolbar and asks a
 * UserProfileRetriever for a profile, passing four sources in this order: the saved state, the
 * launching intent, the logged-in user and the not-logged default. When a profile arrives,
 * onRetrieved lets the subclass build its rows into the layout's settings fragment and routes
 * option changes to the shared SettingsHelper. Leaving the screen saves the helper's profile and
 * returns it as the result.
 */
package com.tellalio.android.argus.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.fragments.OptionsFragment;

/**
 * A settings screen of one part of the profile: it edits the profile it is given under
 * {@link GeneralSettingsActivity#SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT} (else the user's own)
 * and on leaving saves the edited one and hands it back under the same key.
 */
public abstract class SubSettingsActivity extends AppCompatActivity
        implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * One key serves three places: reading the profile from the saved state, reading it from the
     * intent, and writing the result, so the caller and this screen agree on it.
     */
    private static final String KEY = GeneralSettingsActivity.SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT;
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_settings);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The back arrow goes through onBackPressed, so the profile is saved and returned just as
        // it is with the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        // The listener is set before retrieve, so a retrieval that answers during the call still
        // reaches onRetrieved.
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, KEY),
                UserProfileSources.from(getIntent(), KEY), UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
    }

    /**
     * Adds the screen's rows.
     */
    protected abstract void build(SettingsHelper helper, SettingsFragment fragment);

    @Override
    public void onRetrieved(UserProfile profile) {
        // The fragment comes from the layout set in onCreate. The profile argument is not used
        // here, because rows are built from the helper.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_sub);
        build(mSettingsHelper, fragment);
        fragment.setOnOptionValueChangeListener(this);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the current profile under KEY, which is the first source onCreate reads
        // after the activity is recreated.
        mUserProfileRetriever.saveTo(outState, KEY, "DefaultUserProfileUsed");
    }

    @Override
    public void onBackPressed() {
        // When no profile has reached the helper yet, nothing is saved and no result is set.
        if (mSettingsHelper.getUserProfile() != null) {
            mUserProfileRetriever.trySaveProfile(this);
            setResult(RESULT_OK, new Intent().putExtra(KEY, mSettingsHelper.getUserProfile()));
        }
        super.onBackPressed();
    }
}
