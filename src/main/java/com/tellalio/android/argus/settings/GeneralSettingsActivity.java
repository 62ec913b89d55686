/*
 * Shows the general settings screen, where the user profile is edited and sub-settings, support,
 * sign-out and photo pickers are reached. onCreate asks UserProfileRetriever for a profile from
 * saved state, then the launching intent, then the logged-in profile, and at the same time binds
 * to CheckInsSyncService. When the service connects, the profile's weight is refreshed from the
 * service, build() fills the personal, advanced and units fragments, and the ViewSwitcher fades
 * from its progress child to the settings child. If no profile is present at that point, one is
 * fetched from the API, and the activity finishes if that fetch fails. Sub-settings screens
 * receive the profile as an extra and hand an edited copy back through onActivityResult, which
 * also routes picked photos to the avatar or the background. The profile is saved when the toolbar
 * back arrow is used and in onStop once the activity is finishing.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.rate.KnowledgeBaseActivity;
import com.tellalio.android.argus.rate.SuggestionActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.picasso.BlurTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Serves as the option-change listener of the three settings fragments, as the screen and
 * dialog-state listener of TechnicalSupportPresenter, and as the retriever's callback.
 */
public class GeneralSettingsActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener,
        TechnicalSupportPresenter.Screen, TechnicalSupportPresenter.DialogStateListener, UserProfileRetriever.UserRetrieveListener  {

    /**
     * Holds the profile being edited and adds the option rows; it is created in onCreate and set
     * to null in onDestroy, so late callbacks test it for null.
     */
    private SettingsHelper mSettingsHelper;
    /**
     * Child 0 is the progress view and child 1 the settings content; it moves to child 1 only
     * after build() has run.
     */
    private ViewSwitcher mProgressSettingsSwitcher;
    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /**
     * Built over mSettingsHelper, reports back through onRetrieved and is also used by
     * synchronizeProfile to save.
     */
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Technical support row; its view tag holds a Boolean that is set false while the presenter's
     * dialog is showing and true again afterwards.
     */
    private View technicalSupport;
    /**
     * Created in onCreate around the avatar and background image views and kept in fields so the
     * same targets are reused for every image load.
     */
    private Target mUserAvatarImageViewTarget;
    private Target mUserBackgroundImageViewTarget;
    /**
     * Stays null until onServiceConnected, which is why onResume checks it before using the
     * service.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    /**
     * Key in the "Calories_Weight" preferences that sign-out overwrites with an empty string.
     */
    private static String LAST_ACTIVITY = "lastActivity";


    /**
     * Constant that is used to obtain the {@link UserProfile} after sub settings activity
     * has been executed.
     *
     * @see #onActivityResult(int, int, Intent)
     * @see InstantHeartRateSettingsActivity
     * @see SleepTimeSettingsActivity
     */
    public static final String SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT
            = "SubSettingsActivity:UserProfile"; //NON-NLS

    /**
     * Extra the is passed when SettingsActivity is created, that is used by {@link UserProfileRetriever UserProfileRetriever}
     * to know which {@link UserProfile} will be edited via SettingsActivity.
     *
     * @see UserProfileRetriever
     */
    public static final String EXTRA_USER_PROFILE_TO_EDIT
            = "SettingsActivity:UserProfile"; //NON-NLS

    /**
     * Request code used when starting sub settings activities.
     */
    private static final int ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335;

    /**
     * Handler used to put delayed actions to the UI queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts how many times Tellalio logo has been clicked, but clicks are counted only if the delay
     * between them is not exceeding half a second. Used to access to the Secret Settings.
     *
     */
    private int mHiddenSettingsClickCounter = 0;

    /**
     * Runnable resets {@link #mHiddenSettingsClickCounter} when executed.
     *
     * @see #mHiddenSettingsClickListener
     */
    private Runnable mHiddenSettingsResetClickCounterRunnable = () -> mHiddenSettingsClickCounter = 0;

    /**
     * Click listener used to handle clicks on Tellalio logo, used to access to Secret Settings.
     *
     */
    private View.OnClickListener mHiddenSettingsClickListener = v -> {
        // Each click raises the count; a click only adds to the run if the previous click's reset
        // has not fired yet.
        mHiddenSettingsClickCounter++;

        // Drops the reset posted by the previous click, so the 500 ms window restarts from this
        // click.
        mHandler.removeCallbacksAndMessages(null);

        // Example: six clicks 300 ms apart each push the reset back; the seventh reaches the else
        // branch, while a pause longer than 500 ms lets the reset run and the next click counts as
        // 1.
        if(mHiddenSettingsClickCounter < 7) {
            mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 500);
        } else {
            //7 clicks were detected, Secret Settings can be executed
            //Click counter will be reset
            mHandler.post(mHiddenSettingsResetClickCounterRunnable);
            // The reset is posted rather than run inline, so it executes only after this click
            // handler has returned.
            SecretSettingsActivity.start();
        }
    };

    /**
     * Extra which stores the boolean indicating if default user profile was used.
     */
    public static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE
            = "DefaultUserProfileUsed"; //NON-NLS

    /**
     * Service connection used to get the {@link CheckInsSyncServiceBinder CheckInsSyncServiceBinder}
     * which is responsible for binding on {@link CheckInsSyncService}
     *
     * @see CheckInsSyncService
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service's onBind to return a CheckInsSyncServiceBinder; any other
            // binder type throws ClassCastException here.
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;

            // The retriever may already have supplied a profile from saved state, the intent or
            // the logged session; in that case only the weight refresh and build are needed.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());

                // Rows are added before the switch so the settings child is already filled when it
                // fades in.
                build();
                mProgressSettingsSwitcher.setDisplayedChild(1);
            } else {
                // Fallback when no source gave a profile: the profile is requested from the API,
                // and the screen stays on the progress child until an answer arrives.
                API.getInstance().asyncCallRequest(new UserProfileRequest(), new API.OnAPIAsyncResponse<UserProfile>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                        // A null mSettingsHelper means onDestroy ran before the response came
                        // back, so nothing is built and the activity only finishes.
                        if (response == null || mSettingsHelper == null) {
                            ToastUtils.makeInfoToast(GeneralSettingsActivity.this, "Could not load user profile!",
                                    Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        // Storing the response as the logged profile lets later lookups of the
                        // logged profile find it without another request.
                        UserProfileManager.setLoggedUserProfile(response);
                        mSettingsHelper.setUserProfile(response);

                        CheckInsSyncService service = mCheckInsSyncServiceBinder != null ? mCheckInsSyncServiceBinder.getService() : null;

                        if(service != null) {
                            mSettingsHelper.updateProfileWeight(service);
                        }

                        build();
                        mProgressSettingsSwitcher.setDisplayedChild(1);
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                        // On failure the error is logged and passed to the resolver, and the
                        // activity closes without ever leaving the progress view.
                        Log.w(LOG_TAG, "Error while attempting to fetch user profile from the API", exception);
                        ExceptionHandlerResolver.resolveApiFailure(GeneralSettingsActivity.this, request,
                                exception, null);
                        finish();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mSettingsHelper = new SettingsHelper(this);
        // Helper state is restored from the bundle before the retriever is created on top of it.
        mSettingsHelper.loadFromBundle(savedInstanceState);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);

        // The three sources are passed in priority order: the profile saved in the instance state,
        // the profile in the launching intent, then the logged-in profile.
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, SettingsHelper.SAVED_INSTANCE_USER_PROFILE),
                UserProfileSources.from(getIntent(), EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.LOGGED
        );

        // One helper tints every control drawable built during setup.
        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        // The step counting, calories and sleep time rows are shown; the heart rate row is passed
        // enabled=false and hidden.
        setupStepCountingView(tintDrawableHelper);
        setupCaloriesView(tintDrawableHelper);
        setupSleepTimeView(tintDrawableHelper);
        setupHeartRateView(tintDrawableHelper);
        setupSignoutView();
        setupTechnicalSupportView();
        // Set EditText backgrounds corresponding to material design
        EditText fullNameEditText = (EditText) findViewById(R.id.edit_text_user_full_name);
        EditText quoteEditText = (EditText) findViewById(R.id.edit_text_user_quote);

        if (fullNameEditText != null) {
            // Each EditText gets its own drawable object from a separate call, so the two fields
            // do not share one Drawable instance.
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(fullNameEditText, editTextBackground);
        }

        if (quoteEditText != null) {
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(quoteEditText, editTextBackground);
        }

        TextView toolbarTitleView = (TextView) findViewById(R.id.toolbar_text_view_title);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_main);
        Button changeBackground = (Button) findViewById(R.id.button_change_background);
        ImageView userAvatarImageView = (ImageView) findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = (ImageView) findViewById(R.id.image_view_user_details_background);
        View backgroundPictureSetAction = findViewById(R.id.container_user_background_picture);
        mProgressSettingsSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher_progress_settings);

        mUserAvatarImageViewTarget = new ImageViewTarget(userAvatarImageView, false, false);
        mUserBackgroundImageViewTarget = new ImageViewTarget(userBackgroundImageView, false, false);

        // The avatar click opens the photo dialog with code 1, which onActivityResult later treats
        // as the avatar flag.
        userAvatarImageView.setOnClickListener(v -> onUserAvatarClick());
        //Setting up the Change Background-button background color
        if (changeBackground != null) {
            Drawable drawable = tintDrawableHelper.getControlDrawable(
                    null, ContextCompat.getColor(this, R.color.user_profile_change_background_color), null,
                    R.drawable.button_mtrl_am_alpha
            );

            ViewUtils.setBackground(changeBackground, drawable);
        }

        // The background container opens the photo dialog with code 2, the background flag in
        // onActivityResult.
        backgroundPictureSetAction.setOnClickListener(v -> onUserBackgroundChangeClick());

        toolbarTitleView.setText(R.string.activity_title_settings);

        setSupportActionBar(toolbar);

        int color = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        Drawable drawable = tintDrawableHelper.getControlDrawable(color, color, null, R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationIcon(drawable);

        // The profile is saved before leaving through the toolbar arrow; onBackPressed then closes
        // the screen.
        toolbar.setNavigationOnClickListener(v -> {
            synchronizeProfile();
            onBackPressed();
        });

        VersionPresenter.setVersion((TextView) findViewById(R.id.text_view_version));

        ImageView imageView = (ImageView) findViewById(R.id.image_view_tellalio_logo);

        // The logo view may be missing from the layout; when it exists it is made clickable for
        // the hidden seven-click gesture.
        if(imageView != null) {
            imageView.setOnClickListener(mHiddenSettingsClickListener);
            imageView.setEnabled(true);
            imageView.setClickable(true);
        }

        // Registers this activity on all three option fragments; onDestroy detaches it by passing
        // null.
        setOnOptionValueChangeListenerToFragments(this);

        // The progress child is shown first, and later switches cross-fade in and out over 300 ms
        // each.
        mProgressSettingsSwitcher.setDisplayedChild(0);
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);
        mProgressSettingsSwitcher.setInAnimation(inAnimation);
        mProgressSettingsSwitcher.setOutAnimation(outAnimation);
        Intent intent = new Intent(this, CheckInsSyncService.class);

        // BIND_AUTO_CREATE creates the service if it is not running; BIND_ABOVE_CLIENT and
        // BIND_IMPORTANT raise the service's priority relative to this activity. The binding is
        // released in onDestroy.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE | BIND_ABOVE_CLIENT | BIND_IMPORTANT);

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
    }

    private void setupTechnicalSupportView() {
        technicalSupport = findViewById(R.id.action_technical_support);
        if (technicalSupport != null) {
            // Marks the row as enabled before its click listener is attached.
            setTechnicalSupportEnabled(true);
            // Each click inflates and shows a new dialog sheet; none is kept between clicks.
            technicalSupport.setOnClickListener(v -> {
                View view = getLayoutInflater().inflate(R.layout.custom_dialog_technical_support, null);

                Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(view);
                mBottomSheetDialog.setCancelable(true);
                // The window is stretched to full width and pinned to the bottom so the dialog
                // sits like a bottom sheet.
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();

                // These lookups depend on the content view set above; the four icon views must
                // exist in that layout.
                CenteredCustomFontView knowledgeBaseIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon);
                CenteredCustomFontView suggestionIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.suggestionIcon);
                CenteredCustomFontView reportBugIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.reportBugIcon);
                CenteredCustomFontView cancelIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.cancelIcon);

                // Each icon glyph is taken from ArgusIconMap by its key.
                knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
                suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
                reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
                cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));

                // Each entry starts its screen first and only then dismisses the sheet.
                mBottomSheetDialog.findViewById(R.id.knowledgeBase).setOnClickListener(v1 -> {
                    Intent intent = new Intent(this, KnowledgeBaseActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.giveSuggestion).setOnClickListener(v12 -> {
                    Intent intent = new Intent(this, SuggestionActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                // A new presenter is created per click and reports show and dismiss back to this
                // activity, which toggles the support row's tag.
                mBottomSheetDialog.findViewById(R.id.reportBug).setOnClickListener(v13 -> {
                    TechnicalSupportPresenter technicalSupportPresenter = new TechnicalSupportPresenter();
                    technicalSupportPresenter.setDialogStateListener(this);
                    technicalSupportPresenter.open(this, null);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener(v14 -> {
                    mBottomSheetDialog.dismiss();
                });

            });
        }
    }

    private void setupSignoutView() {
        View signOutAction = findViewById(R.id.action_sign_out);

        if (signOutAction != null) {
            signOutAction.setOnClickListener(v -> {
                        Session session = SessionController.getDefaultSession();
                        Uri signOutUri;

                        // With a session, the user id is added to the sign-out URI as the "userid"
                        // query parameter; without one, the bare URI is used.
                        if (session != null) {
                            signOutUri = DeepLinkUtils.URI_SIGN_OUT.buildUpon().appendQueryParameter("userid", session.getUserId()).build();
                        } else {
                            signOutUri = DeepLinkUtils.URI_SIGN_OUT;
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

                        alertDialogBuilder.setTitle(R.string.dialog_sign_out_title);
                        alertDialogBuilder.setMessage(R.string.dialog_sign_out_message);

                        // Only the positive button signs out; commit writes the cleared key
                        // synchronously, so it is stored before the deep link activity starts.
                        alertDialogBuilder.setPositiveButton(R.string.action_sign_out, (dialog, which) ->
                        {
                            SharedPreferences mSharedPreferences = getSharedPreferences(
                                    "Calories_Weight", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString(LAST_ACTIVITY,
                                    "");
                            editor.commit();
                            // The sign-out itself is handled by the deep link activity that
                            // receives the URI.
                            ParseDeepLinkActivity.launchDeepLinkActivity(this, signOutUri);
                        });

                        // Cancel only closes the dialog.
                        alertDialogBuilder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                        });
                        alertDialogBuilder.create().show();
                    }
            );
        }
    }

    /**
     * enabled=false hides this row, so its click action is never attached.
     */
    private void setupHeartRateView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(R.id.action_setup_heart_rate, R.id.image_button_go_to_heart_rate,
                () -> {
                    // All sub-settings launches pass the current profile under the same extra and
                    // request code, and onActivityResult reads the edited profile back under that
                    // key.
                    Intent intent = new Intent(GeneralSettingsActivity.this, InstantHeartRateSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, (Parcelable) mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper,
                false
        );
    }

    private void setupSleepTimeView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(R.id.action_setup_sleepTime, R.id.image_button_go_to_sleep_time,
                () -> {
                    Intent intent = new Intent(GeneralSettingsActivity.this, SleepTimeSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, (Parcelable) mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper,
                true
        );
    }

    private void setupCaloriesView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(R.id.action_setup_calories, R.id.img_go_to_calories,
                () -> {
                    Intent intent = new Intent(GeneralSettingsActivity.this, CaloriesSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, (Parcelable) mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper
        );
    }

    /**
     * Four-argument form that always shows the row.
     */
    private void setupOptionView(int layoutRes, int goDrawableRes, Runnable onClickAction, TintDrawableHelper tintDrawableHelper) {
        setupOptionView(layoutRes, goDrawableRes, onClickAction, tintDrawableHelper, true);
    }

    private void setupStepCountingView(TintDrawableHelper tintDrawableHelper) {
        setupOptionView(R.id.action_setup_step_counting, R.id.img_go_to_step_counting,
                () -> {
                    Intent intent = new Intent(GeneralSettingsActivity.this, StepCountingSettingsActivity.class);
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, (Parcelable) mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                },
                tintDrawableHelper
        );
    }

    /**
     * Does nothing if the container id is absent; a hidden row is set to GONE and gets no listener
     * or arrow drawable.
     */
    private void setupOptionView(int layoutRes, int goDrawableRes, Runnable onClickAction, TintDrawableHelper tintDrawableHelper, boolean enabled) {
        View container = findViewById(layoutRes);

        if (container != null) {
            if (enabled) {
                container.setVisibility(View.VISIBLE);
                container.setOnClickListener(v -> onClickAction.run());

                // The arrow button is looked up inside its own row, not in the whole activity.
                ImageButton imageButtonGoTo = (ImageButton) container.findViewById(goDrawableRes);

                if (imageButtonGoTo != null) {
                    Drawable drawable = tintDrawableHelper.getControlDrawable(
                            null, null, null, R.drawable.button_go_to_mtrl_am_alpha
                    );

                    imageButtonGoTo.setImageDrawable(drawable);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves only when the retriever holds a profile; with no profile loaded there is nothing to
     * save.
     */
    private void synchronizeProfile() {
        if (mUserProfileRetriever.hasUserProfile()) {
            mUserProfileRetriever.trySaveProfile(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the lower 16 bits of the request code carry the original request code
        final int LoginLibraryRequestCodeMask = 0x0000ffff;

        // Example: a request started from a fragment may arrive as 0x10537, which masks to 0x537,
        // that is 1335, the sub-settings code.
        int actualRequestCode = requestCode & LoginLibraryRequestCodeMask;

        switch (actualRequestCode) {
            case ACTIVITY_REQUEST_CODE_SUB_SETTINGS:
                // Only RESULT_OK with a profile replaces the helper's copy; a cancelled sub-screen
                // leaves the current profile unchanged.
                if (resultCode == RESULT_OK) {
                    UserProfile userProfile = data.getParcelableExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT);

                    if (userProfile == null) {
                        Log.w(LOG_TAG, "UserProfile returned by sub settings activity is null when result has been setup to OK!",
                                new RuntimeException("UserProfile returned by sub settings activity is null when result has been setup to OK!"));
                    } else {
                        if (mSettingsHelper != null) {
                            mSettingsHelper.setUserProfile(userProfile);
                        }
                    }

                }
                break;
        }
        if (mSettingsHelper != null) {
            // Every result is also given to the helper, which returns a URI when the result
            // carries a picked photo, otherwise null.
            Uri uri = mSettingsHelper.onActivityResult(this, actualRequestCode, resultCode, data);

            if (uri != null) {
                final int FLAG_AVATAR = 1;
                final int FLAG_BACKGROUND = 2;
                // The low four bits pick the target: 1 loads the avatar and 2 the background.
                // Example: 1335 & 0xf is 7, so sub-settings results fall to default.
                int flags = actualRequestCode & 0xf;

                switch (flags) {
                    case FLAG_AVATAR:
                        loadAvatar(uri);
                        break;
                    case FLAG_BACKGROUND:
                        loadBackground(uri, false);
                        break;
                    default:
                        break;
                }
            }
        } else {
            Log.e(LOG_TAG, "SettingsHelper cannot be null at this point!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The binder is set only after the service connects, and the profile may still be loading.
        // When both exist, the weight is refreshed, and weight and height are re-added after
        // returning from sub screens.
        if (mCheckInsSyncServiceBinder != null && mSettingsHelper.getUserProfile() != null) {
            mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
            rebuildUnits();
        }

        // Returning to the screen re-enables the support row even if no dismiss callback arrived.
        setTechnicalSupportEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper writes its state, including the profile that onCreate reads back as the first
        // retriever source.
        mSettingsHelper.saveToBundle(outState);
        // This screen always records that the default profile was not used.
        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false);
    }

    @Override
    protected void onStop() {
        // isFinishing is true only when the activity is closing, so starting a sub-settings screen
        // does not trigger a save here.
        if (isFinishing()) {
            synchronizeProfile();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached first so the fragments cannot call back into this activity while
        // it is torn down.
        setOnOptionValueChangeListenerToFragments(null);

        // Pairs with the bindService call in onCreate.
        unbindService(mServiceConnection);
        super.onDestroy();
        // After these are nulled, a late API response meets the null check in onServiceConnected's
        // callback and only finishes.
        mUserProfileRetriever = null;
        mSettingsHelper = null;
    }

    /**
     * Tries in turn the measured width, a fixed pixel width from the layout params, a measurement
     * bounded by the screen, and finally the full screen width.
     */
    private int extractViewWidth(View view) {
        int viewWidth = view.getMeasuredWidth();

        if (viewWidth < 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so only an explicit pixel
            // width is taken as is.
            if (layoutParams.width > 0) {
                viewWidth = layoutParams.width;
            } else {
                DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                // AT_MOST against the screen size lets an unlaid view report its wrapped width; if
                // that is still 0 the screen width is used, so the result is at least 1.
                view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
                viewWidth = view.getMeasuredWidth();

                if (viewWidth < 1) {
                    viewWidth = screenWidth;
                }
            }
        }

        return viewWidth;
    }

    private void loadAvatar(Uri avatarUri) {
        // A null URI is ignored; avatar loads are queued at high priority.
        if (avatarUri != null) {
            PicassoHttps.getInstance().load(avatarUri).priority(Picasso.Priority.HIGH)
                    .into(mUserAvatarImageViewTarget);
        }
    }

    /**
     * Blur is applied only when asked for; every call in this class passes false.
     */
    private void loadBackground(Uri backgroundUri, boolean blur) {
        if (backgroundUri != null) {
            RequestCreator requestCreator = PicassoHttps.getInstance().load(backgroundUri);

            if (blur) {
                requestCreator.transform(new BlurTransformation(getApplicationContext()));
            }
            requestCreator.into(mUserBackgroundImageViewTarget);
        }
    }

    /**
     * This sizes the fragment's option row of that id: it replaces the row's layout params with
     * LinearLayout params at full width and the given height. It also sets equal left and right
     * padding and clears top and bottom padding.
     */
    private void setLayoutPlacement(SettingsFragment fragment, int id, int height) {
        // Needs the fragment's view to be created and to contain a view with this id; the id is
        // looked up once per call.
        fragment.getView().findViewById(id).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        fragment.getView().findViewById(id).setPadding(getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen),
                0, getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen), 0);

    }
    /**
     * Runs from onServiceConnected once a profile is known; a fragment missing from the layout is
     * skipped, and each placement call follows the add call whose row it sizes to
     * calorie_cell_height.
     */
    protected void build() {
        SettingsFragment personalSettings = getFragmentById(R.id.fragment_settings_personal);
        int heightValue = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);

        if (personalSettings != null) {
            mSettingsHelper.addEmail(personalSettings);
            mSettingsHelper.addWeight(personalSettings);
            mSettingsHelper.addHeight(personalSettings);
            setLayoutPlacement(personalSettings, R.id.options_container_id, heightValue);
            mSettingsHelper.addBirthDay(personalSettings);
            setLayoutPlacement(personalSettings, R.id.option_datetime_container_id, heightValue);
            mSettingsHelper.addGender(personalSettings);
        }

        SettingsFragment advanced = getFragmentById(R.id.fragment_settings_advanced);

        if (advanced != null) {
            mSettingsHelper.addSaveToPhotoGallery(advanced);
            setLayoutPlacement(advanced, R.id.option_switch_container_id, heightValue);
            mSettingsHelper.addLocationClientType(advanced);
            setLayoutPlacement(advanced, R.id.option_spinner_container_id, heightValue);
        }

        SettingsFragment units = getFragmentById(R.id.fragment_settings_units);

        if (units != null) {
            mSettingsHelper.addUnits(units);
            setLayoutPlacement(units, R.id.option_spinner_container_id, heightValue);
        }
    }

    /**
     * The fragment with this id must be a SettingsFragment, or the cast throws.
     */
    private SettingsFragment getFragmentById(@IdRes int fragmentId) {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * Passing null detaches a listener; an id with no fragment is skipped.
     */
    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId, OptionsFragment.OnOptionValueChangeListener listener) {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(optionFragmentId);

        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener);
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // The helper applies the change to the profile first; the switch below only handles extra
        // layout work.
        mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);

        switch (optionId) {
            // Option 16 carries a units index: 0 maps to IMPERIAL, and any other number or null
            // maps to METRIC.
            case 16: {
                UnitsType toUnits = to != null ? ((Number) to).intValue() == 0 ? UnitsType.IMPERIAL : UnitsType.METRIC : UnitsType.METRIC;
                UnitsType fromUnits = from != null ? ((Number) from).intValue() == 0 ? UnitsType.IMPERIAL : UnitsType.METRIC : UnitsType.METRIC;

                // Example: from 1 to 0 goes METRIC to IMPERIAL, so weight and height are re-added;
                // from 2 to 1 both sides are METRIC and nothing changes.
                if (toUnits != fromUnits) {
                    rebuildUnits();
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    /**
     * Code 1 matches FLAG_AVATAR in onActivityResult.
     */
    private void onUserAvatarClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);
        mSettingsHelper.showTakePhotoDialog(this, title, 1);
    }

    /**
     * Code 2 matches FLAG_BACKGROUND in onActivityResult.
     */
    private void onUserBackgroundChangeClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_background);
        mSettingsHelper.showTakePhotoDialog(this, title, 2);
    }
    /**
     * Re-adds the weight and height rows so they show values in the current units; it is called
     * after a units change and in onResume.
     */
    private void rebuildUnits() {
        SettingsFragment personalSetting = getFragmentById(R.id.fragment_settings_personal);

        if (personalSetting != null) {
            mSettingsHelper.addWeight(personalSetting);
            mSettingsHelper.addHeight(personalSetting);
        }
    }

    /**
     * Stores the Boolean as the row's tag; before setupTechnicalSupportView has found the row this
     * does nothing.
     */
    private void setTechnicalSupportEnabled(boolean enabled) {
        if (technicalSupport != null) {
            technicalSupport.setTag(enabled);
        }
    }

    @Override
    public Activity getActivity() {
        // The presenter gets this activity as the host for its dialog.
        return this;
    }

    @Override
    public void onTechnicalSupportDialogShow() {
        setTechnicalSupportEnabled(false);
    }

    @Override
    public void onTechnicalSupportDialogDismiss() {
        setTechnicalSupportEnabled(true);
    }

    @Override
    public void onRetrieved(@NonNull UserProfile profile) {
        // Skips the UI work if the activity is already gone or finishing when the profile arrives.
        if (!ContextUtils.isGoneOrFinishing(this)) {
            EditText fullNameEditText = (EditText) findViewById(R.id.edit_text_user_full_name);
            EditText quoteEditText = (EditText) findViewById(R.id.edit_text_user_quote);

            // Gives the helper the name and quote fields so it can fill and read them.
            mSettingsHelper.setUserFullNameEditText(fullNameEditText);
            mSettingsHelper.setUserQuoteEditText(quoteEditText);

            ImageView userAvatarImageView = (ImageView) findViewById(R.id.image_view_user_details_avatar);
            ImageView userBackgroundImageView = (ImageView) findViewById(R.id.image_view_user_details_background);

            // The widths are passed to the URI builders so that the images are requested at the
            // size of their views.
            int avatarViewWidth = extractViewWidth(userAvatarImageView);
            int backgroundViewWidth = extractViewWidth(userBackgroundImageView);
            UserProfile userProfile = mSettingsHelper.getUserProfile();

            Uri pictureUri = userProfile.getPictureUri(avatarViewWidth);
            // The background is requested at half the view width; for example, 1081 px becomes 541
            // after Math.round of 540.5.
            backgroundViewWidth = Math.round(backgroundViewWidth / 2f);
            Uri backgroundUri = userProfile.getBackgroundUri(backgroundViewWidth);

            loadAvatar(pictureUri);
            loadBackground(backgroundUri, false);
        }
    }
}
