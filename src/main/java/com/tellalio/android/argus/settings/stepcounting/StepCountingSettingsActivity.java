/*
 * Runs the step-counting settings screen: it loads a user profile, binds the check-ins sync
 * service, then fills the step counting, stride length, counter client and notification fragments
 * and reacts to their changes. UserProfileRetriever is given the saved state, the launching
 * intent, then the logged and not-logged sources; onRetrieved stores the profile and builds the
 * options, and onServiceConnected builds them again once a binder arrives so the profile weight
 * can come from the service. Option changes go to SettingsHelper and then to per-id handling that
 * writes SharedPreferencesHelper flags and sends broadcasts. Leaving via back returns the profile
 * and, after profile edits, starts a profile sync.
 */
package com.tellalio.android.argus.settings.stepcounting;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.settings.UserProfileSyncService;
import com.tellalio.android.argus.tracking.steps.interfaces.StepCounterGoogleFit;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;

/**
 * Acts as the change listener for the four settings fragments and as the retriever's callback, so
 * both UI events and profile loading arrive here.
 */
public class StepCountingSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    public static final String LOG_TAG = "StepCountingSettings";
    /**
     * Bundle key for mUsesDefaultProfile, read in onCreate and written back in
     * onSaveInstanceState.
     */
    private static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "usesDefaultProfile";
    private Toolbar toolbar;
    private TextView toolbarTitleView;
    /**
     * Child 0 is shown from setupUi until onUserLoadingFinished switches to child 1, once the
     * options are built.
     */
    private ViewSwitcher progressSettingsSwitcher;

    /**
     * Laid over the client option; toggleSelectClientOptionEnabled shows it while step counting is
     * off so taps show a warning instead of reaching the option.
     */
    private View pedometerClientContainer;
    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Stays null until onServiceConnected runs; onRetrieved checks it before reading the weight
     * from the service.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private boolean mUsesDefaultProfile;
    /**
     * Set by option ids 32, 33 and 34; onBackPressed reads it to decide whether the profile is
     * stored as logged and synced.
     */
    private boolean hasProfileChanges = false;


    /**
     * The same connection is bound in bindService and again in onRetrieved and is released once in
     * onDestroy.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // With no profile yet, nothing is built here; onRetrieved builds the options later and
            // reads the weight through the stored binder.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                onUserLoadingFinished();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Builds every option from the current profile and preferences, shows the settings view and
     * only then attaches this activity as change listener.
     */
    private void onUserLoadingFinished() {
        addStepCountingOption();
        addStrideOptions();
        addStepCounterClientOption();
        addStepCountingNotificationOption();
        updateStrideLengths();
        progressSettingsSwitcher.setDisplayedChild(1);
        setOnOptionValueChangeListenerToFragments(this);
    }

    /**
     * Uses startActivity, so the result set in onBackPressed is not delivered to a caller started
     * this way.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StepCountingSettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counting_settings);

        hasProfileChanges = false;
        mSettingsHelper = new SettingsHelper(this);
        // Is true only when restored from a bundle that stored true; a fresh launch always starts
        // with false.
        mUsesDefaultProfile = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // The bundle key passed here is the same one onSaveInstanceState writes and onBackPressed
        // puts on the result, so a recreated screen can use the profile it saved.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED,
                UserProfileSources.NOT_LOGGED);

        // initializeUi must run first because setupUi styles and configures the views it looks up.
        initializeUi();
        setupUi();
        bindService();
    }

    /**
     * Success enables Google Fit with a toast, a broadcast and the preference; failure goes to
     * onGoogleFitAuthorizationFailed.
     */
    private void authorizeGoogleFitClient() {
        StepCounterGoogleFit.authorize(this, () -> {
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show();
            // The broadcast carries googleFit=true, while switching back in
            // handleStepCounterChange sends the same action with no extra.
            sendEnableGoogleFitBroadcast();
            SharedPreferencesHelper.setUseGoogleFit(true);

        },this::onGoogleFitAuthorizationFailed);
    }

    private void onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.settings_step_counting_google_fit_error, Toast.LENGTH_LONG).show();
        // Puts the client option back to its default so the screen does not keep showing Google
        // Fit after a failed attempt.
        selectDefaultOption(getFragmentById(R.id.fragment_settings_pedometer_option));
    }

    private void selectDefaultOption(SettingsFragment pedometerOptionsFragment) {
        // option 52 is the step counter client; 0 falls back to the built-in counter
        pedometerOptionsFragment.setOptionValue(52, 0);
    }

    private void sendEnableGoogleFitBroadcast() {
        Intent intent = new Intent("com.tellalio.android.argus.service_step_counting_method_changed");
        intent.putExtra("googleFit", true);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; RESULT_OK repeats the enabling steps of
        // authorizeGoogleFitClient without the toast, and any other result resets the option.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                sendEnableGoogleFitBroadcast();
                SharedPreferencesHelper.setUseGoogleFit(true);
            } else {
               onGoogleFitAuthorizationFailed();
            }
        }
    }

    /**
     * GET_ACCOUNTS must be obtained before authorization starts; a denial is handled the same way
     * as a failed authorization.
     */
    private void checkPermissions(Runnable onSuccess) {
        PermissionsHandler.withContextOf(this)
                .tryToObtain(
                        Permission.GET_ACCOUNTS,
                        () -> onSuccess.run(),
                        () -> onGoogleFitAuthorizationFailed());
    }

    private void addStrideOptions() {
        SettingsFragment strideLength = getFragmentById(R.id.fragment_settings_stride_length);
        if (strideLength != null) {
            mSettingsHelper.addStrideLengths(strideLength);
        }
    }

    private void addStepCounterClientOption() {
        SettingsFragment stepClient = getFragmentById(R.id.fragment_settings_pedometer_option);
        if (stepClient != null) {
            // The stored Google Fit flag decides which client the option starts on.
            mSettingsHelper.addStepCounterOption(stepClient, SharedPreferencesHelper.getUseGoogleFit());
        }
        // Runs even when the fragment is missing; toggleSelectClientOptionEnabled checks for the
        // fragment itself.
        toggleSelectClientOptionEnabled(SharedPreferencesHelper.isStepCountingEnabled());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UserProfile userProfile = mSettingsHelper.getUserProfile();
        // The profile is written only once it has been loaded; otherwise the saved-state source
        // finds nothing on recreation.
        if (userProfile != null) {
            outState.putParcelable("SubSettingsActivity:UserProfile", userProfile);
        }
        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, mUsesDefaultProfile);
    }

    private void addStepCountingOption() {
        // Runs before the switch changes: with the prompt enabled and the switch on, turning it
        // off needs the dialog; in every other case, such as turning it on, it toggles at once.
        BeforeOptionCheckedListener listener = (stepCountingOption) -> {
            if (SharedPreferencesHelper.isShowStepCountingPromptEnabled() && stepCountingOption.isChecked()) {
                showConfirmTurnOffStepsDialog(stepCountingOption);
            } else {
                stepCountingOption.toggle();
            }
        };
        // Read once while building: when the prompt is already off no listener is passed and the
        // switch toggles normally.
        boolean showStepCountingConfirmPrompt = SharedPreferencesHelper.isShowStepCountingPromptEnabled();
        SettingsFragment fragment = getFragmentById(R.id.fragment_settings_step_counting);
        if (fragment != null) {
            mSettingsHelper.addStepCounting(fragment, showStepCountingConfirmPrompt ? listener : null);
        }
    }

    private void addStepCountingNotificationOption() {
        BeforeOptionCheckedListener listener = (notificationOption) -> {
            // Same rule as the step counting switch: only turning the notification off with the
            // prompt enabled asks first.
            if (SharedPreferencesHelper.isShowNotificationPromptEnabled() && notificationOption.isChecked()) {
                showConfirmTurnOffNotificationDialog(notificationOption);
            } else {
                notificationOption.toggle();
            }
        };
        SettingsFragment showNotificationFragment = getFragmentById(R.id.fragment_settings_notification_option);
        boolean showNotificationConfirmPrompt = SharedPreferencesHelper.isShowNotificationPromptEnabled();
        if (showNotificationFragment != null) {
            mSettingsHelper.addShowStepCountingNotification(showNotificationFragment, showNotificationConfirmPrompt ? listener : null);
        }
    }

    /**
     * Only the confirm button toggles the switch; cancel just dismisses, so the switch keeps its
     * value.
     */
    private void showConfirmTurnOffNotificationDialog(SwitchCompat notificationOption) {
        if (!ContextUtils.isGoneOrFinishing(this)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_step_notification_confirm_title))
                    .setCancelable(false)
                    .setView(R.layout.dialog_confirm_step_notification_body)
                    .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        // The "don't show" checkbox lives in the custom body layout, so it is
                        // found through the dialog and checked for null.
                        AppCompatCheckBox check = (AppCompatCheckBox) ((Dialog) dialog).findViewById(R.id.settings_dont_show_message);
                        if (check != null && check.isChecked()) {
                            SharedPreferencesHelper.setShowNotificationPromptEnabled(false);
                            // Besides saving the preference, removing the touch listener lets
                            // later taps toggle the switch directly on this screen.
                            clearOnTouchListener(notificationOption);
                        }
                        notificationOption.toggle();
                    })
                    .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                    .create();
            alertDialog.show();
            // Called after show() because the body views set with setView are inflated when the
            // dialog is shown.
            setupTextOnClickAction(alertDialog);
        }
    }

    private void showConfirmTurnOffStepsDialog(SwitchCompat stepCountingOption) {
        if (!ContextUtils.isGoneOrFinishing(this)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_step_counting_confirm_title))
                    .setCancelable(false)
                    .setView(R.layout.dialog_confirm_step_counting_body)
                    .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        AppCompatCheckBox check = (AppCompatCheckBox) ((Dialog) dialog).findViewById(R.id.settings_dont_show_message);
                        if (check != null && check.isChecked()) {
                            // Saves the choice so the next build of this screen passes no prompt
                            // listener.
                            turnOffStepCounterPrompt();
                            clearOnTouchListener(stepCountingOption);
                        }
                        stepCountingOption.toggle();
                    })
                    .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                    .create();
            alertDialog.show();
            setupTextOnClickAction(alertDialog);
        }
    }
    /**
     * Makes tapping the label next to the checkbox tick or untick it as well.
     */
    private void setupTextOnClickAction(AlertDialog alertDialog) {
        AppCompatCheckBox check = (AppCompatCheckBox) alertDialog.findViewById(R.id.settings_dont_show_message);
        View textMessage = alertDialog.findViewById(R.id.settings_dont_show_message_text);
        textMessage.setOnClickListener((view) -> {
            check.toggle();
        });
    }

    private void clearOnTouchListener(SwitchCompat stepCountingOption) {
        stepCountingOption.setOnTouchListener(null);
    }

    private void turnOffStepCounterPrompt() {
        SharedPreferencesHelper.setShowStepCountingPromptEnabled(false);
    }

    private void initializeUi() {
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_text_view_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        progressSettingsSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher_progress_settings);
        pedometerClientContainer = findViewById(R.id.settings_pedometer_option_container);
        // Raises the container's z so it draws above the client option it covers.
        ViewCompat.setElevation(pedometerClientContainer, 10f);
    }

    private void setupUi() {
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        setSupportActionBar(toolbar);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        toolbarTitleView.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        Drawable drawable = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(drawable);
        // The toolbar arrow saves the profile through the retriever before the normal back
        // handling; the system back button goes to onBackPressed only.
        toolbar.setNavigationOnClickListener((view -> {
            synchronizeProfile();
            onBackPressed();
        }));

        // Shows the loading child until onUserLoadingFinished swaps in the settings.
        progressSettingsSwitcher.setDisplayedChild(0);

        // Gives the switcher a 300 ms fade in and fade out between its two children.
        AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);

        progressSettingsSwitcher.setInAnimation(inAnimation);
        progressSettingsSwitcher.setOutAnimation(outAnimation);

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
    }

    private void synchronizeProfile() {
        // Skipped when no profile was retrieved, so there is nothing to save.
        if (mUserProfileRetriever.hasUserProfile()) {
            mUserProfileRetriever.trySaveProfile(this);
        }
    }

    private void bindService() {
        Intent intent = new Intent(this, CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the other two flags set how
        // the system weighs the service against this activity.
        int flags = Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE;
        bindService(intent, mServiceConnection, flags);
    }

    /**
     * Returns null when no fragment has the id; callers check before use.
     */
    private SettingsFragment getFragmentById(@IdRes int fragmentId) {
        return (SettingsFragment) getSupportFragmentManager()
                .findFragmentById(fragmentId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the fragments' listener before the helper and retriever are dropped; nulling
        // them makes a late onRetrieved or onBackPressed skip their work.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);
        mUserProfileRetriever = null;
        mSettingsHelper = null;
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_stride_length, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_step_counting, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_pedometer_option, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_notification_option, listener);
    }

    /**
     * Lets the fragment setters take null to detach, as onDestroy does.
     */
    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager()
                .findFragmentById(optionFragmentId);
        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // mSettingsHelper is null after onDestroy, and then no profile is returned.
        UserProfile userProfile = mSettingsHelper != null ? mSettingsHelper.getUserProfile() : null;
        if (userProfile != null) {
            intent.putExtra("SubSettingsActivity:UserProfile", (Parcelable) userProfile);
            // Without a profile no result is set, so a caller sees the default cancelled result.
            setResult(RESULT_OK, intent);
            // Only stride or profile edits (ids 32 to 34) trigger storing the logged profile and
            // starting UserProfileSyncService with Action=Update.
            if (hasProfileChanges) {
                UserProfileManager.setLoggedUserProfile(userProfile);
                Intent syncIntent = new Intent(this, UserProfileSyncService.class);
                syncIntent.putExtra("Action", "Update");
                startService(syncIntent);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper reads id 52 as the alarm's wake-up phase; here it is the step counter choice.
        if (optionId != SettingsHelper.OPTION_ID_STEP_COUNTER_CLIENT_TYPE) {
            // Every id except the client type goes to the helper first; the client choice is
            // handled only by the switch below.
            mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
        }

        // Ids 32 to 34 are profile values and only mark changes, with 32 also recalculating stride
        // lengths; 50, 51 and 52 act on preferences and services at once.
        switch (optionId) {
            case 33:
            case 34:
                hasProfileChanges = true;
                break;
            case 32:
                updateStrideLengths();
                hasProfileChanges = true;
                break;
            case 52:
                // step counter client; value 1 selects Google Fit
                if (from != to) {
                    // Example: a change from 0 to 1 gives useGoogleFit true and starts permission
                    // and authorization; a change from 1 to 0 gives false and switches back at
                    // once.
                    boolean useGoogleFit = (int) to == 1;
                    Log.d(LOG_TAG, "option changed, from:" + from + " to: " + to);
                    handleStepCounterChange(useGoogleFit);
                }
                break;
            case 50:
                // The step counting option reports its value as a Boolean, which this cast relies
                // on.
                boolean option = (boolean) to;
                Log.d(LOG_TAG, "StepCounting enabled : " + option);
                SharedPreferencesHelper.setStepCountingEnabled(option);
                sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_toggled"));
                // Also locks or unlocks the client option so it can only be picked while counting
                // is on.
                toggleSelectClientOptionEnabled(option);
                break;
            case 51:
                Log.d(LOG_TAG, "notification option changed, from:" + from + " to: " + to);
                boolean showNotification = (boolean)to;
                // The notification option likewise reports a Boolean.
                handleShowNotificationChange(showNotification);
        }
    }

    /**
     * Example: enabled=false disables the client option and makes the overlay visible and
     * clickable with the warning; enabled=true hides the overlay and removes its listener.
     */
    private void toggleSelectClientOptionEnabled(boolean enabled) {
        SettingsFragment stepClient = getFragmentById(R.id.fragment_settings_pedometer_option);
        if (stepClient != null) {
            stepClient.setOptionEnabled(SettingsHelper.OPTION_ID_STEP_COUNTER_CLIENT_TYPE, enabled);
            pedometerClientContainer.setOnClickListener(!enabled ? (v -> showWarningMessageStepCountingIsOff()) : null);
            pedometerClientContainer.setClickable(!enabled);
            pedometerClientContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    private void showWarningMessageStepCountingIsOff() {
        if (!ContextUtils.isGoneOrFinishing(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.activity_settings_step_client_disabled_title)
                    .setMessage(R.string.activity_settings_step_client_message)
                    .setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    private void handleShowNotificationChange(boolean showNotification) {
        // The preference is written before the broadcast, so receivers that read it see the new
        // value.
        SharedPreferencesHelper.setStepCountingNotificationEnabled(showNotification);
        Intent intent = new Intent("com.tellalio.android.argus.service_step_notification_visibility_changed");
        intent.putExtra("notificationVisible", showNotification);
        sendBroadcast(intent);
    }

    private void handleStepCounterChange(boolean useGoogleFit) {
        // Google Fit is saved only after permission and authorization succeed, in
        // authorizeGoogleFitClient or onActivityResult; the other choice saves false at once.
        if (useGoogleFit) {
            checkPermissions(() -> authorizeGoogleFitClient());
        } else {
            sendBroadcast(new Intent("com.tellalio.android.argus.service_step_counting_method_changed"));
            SharedPreferencesHelper.setUseGoogleFit(useGoogleFit);
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        // URI launches go straight to the helper, which decides whether the event is consumed.
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    private void updateStrideLengths() {
        SettingsFragment strideLength = getFragmentById(R.id.fragment_settings_stride_length);
        if (strideLength != null) {
            // Called after the stride option (id 32) changes so the shown stride values follow the
            // edit.
            mSettingsHelper.updateStridesLength(strideLength);
        }
    }

    /**
     * A retrieval that lands after onDestroy finds mSettingsHelper null and does nothing. This
     * also binds the sync service, so onServiceConnected can follow and rebuild the options with
     * the updated weight; a service already connected gets no new callback, so the weight is
     * updated here.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Also skips a result that lands while the activity is finishing or already gone, so no
        // views are touched then.
        if (mSettingsHelper != null && !ContextUtils.isGoneOrFinishing(this)) {
            mSettingsHelper.setUserProfile(userProfile);
            if (mCheckInsSyncServiceBinder != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
            }
            Intent intent = new Intent(this, CheckInsSyncService.class);
            int flags = Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE;
            bindService(intent, mServiceConnection, flags);
            updateStrideLengths();
            onUserLoadingFinished();
        }
    }
}
