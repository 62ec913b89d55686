/*
 * Shows the sleep alarm settings for a user profile and returns the edited profile to the caller.
 * On create, the screen asks UserProfileRetriever for a profile from saved state, the intent
 * extra, the logged user or the not-logged source. It also binds CheckInsSyncService and keeps a
 * loading dialog up. When a profile arrives (onRetrieved), or the service connects with a profile
 * in place, build() fills the general, snooze and duration fragments through SettingsHelper and
 * wires the snooze type radios. Fragment option changes go to SettingsHelper first, then drive the
 * ringtone preview and the snooze views. mSettingsHelper holds the profile that every step reads
 * and writes.
 */
package com.tellalio.android.sleeptime.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

public class SleepTimeSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    

    public static final int WAKE_PHASE_DEFAULT = 30;
    public static final int WAKE_PHASE_30 = 30;
    public static final int SNOOZE_DEFAULT = 10;

    private static final String LOG_TAG = "SleepTimeSettingsActivity";
    /**
     * The same key string is also written literally when saving instance state and when putting
     * the result extra, so callers read the edited profile under this name.
     */
    private static final String EXTRA_USER_PROFILE_TO_EDIT = "SubSettingsActivity:UserProfile";
    /**
     * Passed to saveTo next to the profile key; the retriever uses it to record whether the
     * default profile was in use.
     */
    private static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";

    private SettingsHelper mSettingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    private MediaPlayer mediaPlayer;
    private ProgressDialog mProgressDialog;
    private ScrollView scrollView;
    private FrameLayout frameDuration;
    private LinearLayout bottomSeparater;
    private SeekBar rVolumne;
    private LinearLayout snoozeLayout;
    /**
     * True while the manual snooze type is checked, so the snooze switch handler knows whether to
     * show the duration frame again.
     */
    private boolean durationLayout = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // The cast relies on CheckInsSyncService returning a CheckInsSyncServiceBinder from
            // its onBind.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // The retriever may not have set a profile yet when the service connects; in that case
            // the profile is fetched from the API instead.
            if(mSettingsHelper.getUserProfile() != null){
                mSettingsHelper.updateProfileWeight((mCheckInsSyncServiceBinder.getService()));
                build();
            }else {
                API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                        // The fetch can end after the screen has closed, and then nothing is touched.
                        if (ContextUtils.isGoneOrFinishing(SleepTimeSettingsActivity.this)) {
                            return;
                        }
                        if (response != null) {
                            // The fetched profile becomes the logged profile and the helper's
                            // profile before build(), because build() reads it from the helper.
                            UserProfileManager.setLoggedUserProfile(response);
                            mSettingsHelper.setUserProfile(response);
                            build();
                        } else {
                            // A successful call with no body is treated like a failure: the user
                            // is told and the screen closes.
                            ToastUtils.makeInfoToast(SleepTimeSettingsActivity.this, "Could not load user profile!", Toast.LENGTH_LONG).show();
                            SleepTimeSettingsActivity.this.finish();
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                        Log.w(LOG_TAG, "Error while attempting to fetch user profile from the API", exception);
                        // The failure is handed to the shared resolver with no extra callback,
                        // then the screen closes, since there is no profile to edit.
                        ExceptionHandlerResolver.resolveApiFailure(SleepTimeSettingsActivity.this, request, exception, null);
                        SleepTimeSettingsActivity.this.finish();
                    }
                });
            }
        }

        // Nothing is cleared on disconnect, so mCheckInsSyncServiceBinder keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Plays a raw resource on a caller-owned player; for example res -1 plays R.raw.alarm, and
     * looping false plays it once.
     */
    public static void play(int res, MediaPlayer mediaPlayer, Context context, boolean looping){
        // -1 selects the default alarm sound
        int resource = res;
        if(res==-1){
            resource = R.raw.alarm;
        }
        // The descriptor is opened before the player is touched and is closed in the finally block
        // whether or not playback starts.
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(resource);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            // reset() returns a reused player to the idle state so setDataSource is accepted;
            // offset and declared length are needed because the raw file sits inside the package.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getDeclaredLength());
            // prepare() is synchronous, so start() runs only once the data is ready.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "could not play media", e);
        } finally {
            FileUtils.quietCloseStream(afd);
        }
    }
    

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptime_settings);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        frameDuration = (FrameLayout) findViewById(R.id.frame_duration);
        scrollView = (ScrollView) findViewById(R.id.container_settings_options);
        bottomSeparater = (LinearLayout) findViewById(R.id.bottom_separater);

        // The helper is created first because the retriever is built on it and stores the
        // retrieved profile there.
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        // Sources are tried in this order, so a profile saved in instance state wins over the
        // intent extra; the result arrives through onRetrieved.
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.from(getIntent(), EXTRA_USER_PROFILE_TO_EDIT), UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        // The connection callback may run before or after onRetrieved, and both paths call
        // build().
        bindService(new Intent(this, CheckInsSyncService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Indeterminate and not cancelable, so the user waits until onRetrieved dismisses it;
        // onDestroy dismisses it too.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        mProgressDialog.show();
        TintDrawableHelper ch = new TintDrawableHelper(this);
        Drawable d = ch.getControlDrawable(null,null,null,R.drawable.abc_btn_radio_material);
        Drawable d1 = ch.getControlDrawable(null,null,null,R.drawable.abc_btn_radio_material);
        RadioButton radioAutomatic = (RadioButton)findViewById(R.id.radio_button_snooze_type_auto);
        // The default button image is removed, and each radio instead shows a tinted drawable from
        // its own getControlDrawable call at its right end.
        radioAutomatic.setButtonDrawable(null);
        RadioButton radioManual = (RadioButton)findViewById(R.id.radio_button_snooze_type_manual);
        radioManual.setButtonDrawable(null);
        radioAutomatic.setCompoundDrawablesWithIntrinsicBounds(null, null,d,null);
        radioManual.setCompoundDrawablesWithIntrinsicBounds(null,null,d1,null);
        mediaPlayer = new MediaPlayer();
        final CenteredCustomFontView doneActionView = (CenteredCustomFontView) findViewById(R.id.toolbar_done);
        // The done view stays hidden, but it is still wired to save and finish like Back.
        doneActionView.setVisibility(View.GONE);
        doneActionView.setOnClickListener(v -> onSaveProfile());
        Toolbar toolbar_main = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar_main);
        ch.setupToolbarBackgroundFromTheme(toolbar_main);
        ch.setupStatusBarBackgroundFromTheme(this);
        TextView mToolbarTitleView = (TextView) findViewById(R.id.toolbar_text_view_title);
        mToolbarTitleView.setTextColor(ch.getToolbarColorStateList());
        doneActionView.setTextColor(ch.getToolbarColorStateList());
        Drawable navigationIcon = ch.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar_main.setNavigationIcon(navigationIcon);

        // Back saves the profile once and finishes the activity.
        toolbar_main.setNavigationOnClickListener(v -> onBackPressed());

        snoozeLayout = (LinearLayout)findViewById(R.id.snooze_layout);
        rVolumne = (SeekBar)findViewById(R.id.settings_volume);
        // The volume bar may be absent from the layout, so every use of it is guarded.
        if(rVolumne!=null){
            Drawable proThumbDrawable = ch.getProgressThumbDrawable(null, null,null, R.drawable.progress_bar_thumb_mask);
            rVolumne.setThumb(proThumbDrawable);
            Drawable drawableProgress = ch.getProgressTrackDrawable(null,null,null, R.drawable.progress_bar_track_mask_background, R.drawable.progress_bar_track_mask_foreground);
            rVolumne.setProgressDrawable(drawableProgress);
            rVolumne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 to 100 maps to 0.0 to 1.0; for example 75 stores 0.75 on the
                    // profile and sets both player channels to 0.75. Before a profile exists, only
                    // the player volume changes.
                    if(mSettingsHelper.getUserProfile() != null)
                        mSettingsHelper.getUserProfile().setRingtoneVolume(progress / 100.0);
                    mediaPlayer.setVolume(progress / 100.0f, progress / 100.0f);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }



    }

    @Override
    public void onBackPressed() {
        onSaveProfile();
        super.onBackPressed();
    }

    /**
     * Saves through the retriever only when both the helper and the retriever hold a profile, but
     * always sets RESULT_OK with the extra (null if there is no profile) and finishes.
     */
    private void onSaveProfile() {
        UserProfile userProfile = null;
        if(mSettingsHelper != null){
            userProfile = mSettingsHelper.getUserProfile();
        }
        if(userProfile != null) {
            if (mUserProfileRetriever.hasUserProfile()) {
                mUserProfileRetriever.trySaveProfile(this);
            }
        }
        Intent intent = new Intent();
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("SubSettingsActivity:UserProfile", (Parcelable)userProfile);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored profile is the first source tried in onCreate, so edits survive recreation.
        mUserProfileRetriever.saveTo(outState, "SubSettingsActivity:UserProfile", SAVED_INSTANCE_USES_DEFAULT_PROFILE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fragments stop calling back into this activity before the service is unbound and the
        // fields are cleared.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        mediaPlayer.release();
        mProgressDialog.dismiss();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached on every resume and is only cleared in onDestroy.
        setOnOptionValueChangeListenerToFragments(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Preview sound stops when the screen leaves the foreground; any Throwable is caught
        // because isPlaying or stop can throw on a player in a bad state.
        try{
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }catch (Throwable t){
            Log.e(LOG_TAG, "Could not stop player!", t);
        }
    }
    
    /**
     * Fills each settings fragment that is present in the layout, skipping any that is missing,
     * then sets up the snooze type radios.
     */
    protected void build() {
        SettingsFragment generalSetting = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_general);
        if(generalSetting != null) {
            mSettingsHelper.addRingtone(generalSetting);
            mSettingsHelper.addVibrateValue(generalSetting);
            mSettingsHelper.addWakeUpPhase(generalSetting);
        }
        SettingsFragment snoozeSettings = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_snooze);
        if(snoozeSettings != null) {
            mSettingsHelper.addSnoozeValue(snoozeSettings);
        }
        SettingsFragment timeSettings = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_duration);
        if(timeSettings != null) {
            mSettingsHelper.addDurationPhase(timeSettings);
        }

        RadioGroup radioGroupSnooze = (RadioGroup)findViewById(R.id.radio_group_snooze_type);
        // Manual shows the duration frame in place of the separator; any other id counts as
        // automatic. Both branches write the type to the profile and scroll to the bottom after 50
        // ms, once the visibility change has been laid out.
        radioGroupSnooze.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){

                case R.id.radio_button_snooze_type_manual:
                    frameDuration.setVisibility(View.VISIBLE);
                    bottomSeparater.setVisibility(View.GONE);
                    scrollView.postDelayed(() -> scrollView.scrollTo( 0, scrollView.getBottom() ), 50);
                    durationLayout = true;
                    mSettingsHelper.getUserProfile().setSnoozeType(SnoozeType.MANUAL);
                    break;
                default:
                    frameDuration.setVisibility(View.GONE);
                    bottomSeparater.setVisibility(View.VISIBLE);
                    durationLayout = false;
                    scrollView.postDelayed(() -> scrollView.scrollTo( 0, scrollView.getBottom() ), 50);
                    mSettingsHelper.getUserProfile().setSnoozeType(SnoozeType.AUTOMATIC);

                    break;
            }
        });
    }
    
    /**
     * Looks up the fragment by id and does nothing if it is not in the layout.
     */
    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(optionFragmentId);
        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    /**
     * Applies the same listener, or null, to the snooze, general and duration fragments.
     */
    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_snooze, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_general, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_duration, listener);
    }
    
    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper applies the change first, so for the ringtone case the profile already holds
        // the new choice when it is looked up below.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
        switch(optionId){
            // ringtone selection: preview the chosen sound
            case 53:
                // Previews when either the old or the new value is above 0; for example, going
                // from 0 to 3 plays the sound, while 0 to 0 stays silent.
                if( ((from != null && ((Number) from).intValue() > 0)) || ((to != null && ((Number) to).intValue() > 0))){
                    // The profile's ringtone is mapped to a raw resource and played once, without
                    // looping.
                    int res = SleepTimeAlarmReferences.RESOURCES_MAP.get(mSettingsHelper.getUserProfile().getRingtone());
                    play(res, mediaPlayer, this, false );
                }
                break;

            // snooze switch: show or hide the snooze options
            case 55:
                // to carries the switch state; off hides the snooze options, the separator and, if
                // manual was chosen, the duration frame.
                if (!((Boolean) to) ) {
                    snoozeLayout.setVisibility(View.GONE);
                    bottomSeparater.setVisibility(View.GONE);
                    if(durationLayout){
                        frameDuration.setVisibility(View.GONE);
                    }
                } else {
                    // On shows the options; with manual chosen, the duration frame replaces the
                    // separator, matching the radio listener in build().
                    snoozeLayout.setVisibility(View.VISIBLE);
                    bottomSeparater.setVisibility(View.VISIBLE);
                    if(durationLayout) {
                        bottomSeparater.setVisibility(View.GONE);
                        frameDuration.setVisibility(View.VISIBLE);
                    }
                    scrollView.postDelayed(() -> scrollView.scrollTo( 0, scrollView.getBottom() ), 50);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        return false;
    }

    @Override
    public void onRetrieved(@NonNull UserProfile profile) {
        if(ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        build();
        RadioButton radioAutomatic = (RadioButton)findViewById(R.id.radio_button_snooze_type_auto);
        RadioButton radioManual = (RadioButton)findViewById(R.id.radio_button_snooze_type_manual);
        if(mSettingsHelper.getUserProfile().isSnoozeEnabled(true)){
            snoozeLayout.setVisibility(View.VISIBLE);
            SnoozeType snoozeType = mSettingsHelper.getUserProfile().getSnoozeType(SnoozeType.AUTOMATIC);
            switch (snoozeType){
                case MANUAL:
                    radioManual.setChecked(true);
                    break;
                default:
                    radioAutomatic.setChecked(true);
                    break;

            }
        }else{
            snoozeLayout.setVisibility(View.GONE);
        }
        if(rVolumne!=null) {
            // A missing volume shows as 100; for example a stored 0.42 becomes progress 42 after
            // rounding.
            rVolumne.setProgress((int) Math.round(mSettingsHelper.getUserProfile().getRingtoneVolume()!=null?mSettingsHelper.getUserProfile().getRingtoneVolume() * 100:100));
        }
        // The loading dialog closes only once a profile has been applied to the views.
        mProgressDialog.dismiss();
    }



    }
