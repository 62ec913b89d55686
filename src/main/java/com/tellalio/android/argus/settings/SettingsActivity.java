/*
 * Runs the main settings screen. On creation it asks a UserProfileRetriever for the profile to
 * edit, taking it from saved state, the launching intent or the logged-in profile, in that order,
 * and binds to CheckInsSyncService. When the service connects, the screen uses the profile already
 * held or fetches one from the API. It then takes the weight from the service, fills the personal,
 * units and advanced fragments through SettingsHelper, and swaps the progress view for the
 * settings. Edits come back through option callbacks, sub-settings results and photo picks, and
 * the profile is saved on toolbar back and when the finishing screen stops.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tellalio.android.argus.authentication.AuthenticationActivity;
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
import com.tellalio.android.argus.main_menu.BaseMainActivity;
import com.tellalio.android.argus.rate.KnowledgeBaseActivity;
import com.tellalio.android.argus.rate.SuggestionActivity;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;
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
 * Main settings activity
 */
public class SettingsActivity extends BaseMainActivity
        implements OptionsFragment.OnOptionValueChangeListener, TechnicalSupportPresenter.Screen, TechnicalSupportPresenter.DialogStateListener, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /**
     * Intent extra a caller can use to pass the profile to edit; onCreate offers it to the
     * retriever after saved state and before the logged-in profile.
     */
    public static final String EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile";

    /**
     * One key used both ways with the sleep-time sub-settings screen: the profile is sent under it
     * and the edited profile is read back from the result data under it.
     */
    public static final String SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT = "SubSettingsActivity:UserProfile";

    /**
     * Compared in onActivityResult only after the request code is masked to its low 16 bits.
     */
    private static final int ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335;

    private final static String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";

    /**
     * Null until onServiceConnected runs, so onResume checks it before reading the service.
     */
    private CheckInsSyncServiceBinder mCheckInsSyncServiceBinder;
    /**
     * Holds the profile being edited and builds the settings rows; created in onCreate and set to
     * null in onDestroy.
     */
    private SettingsHelper mSettingsHelper;
    /**
     * Kept in fields because Picasso holds a Target only weakly, so a local target could be
     * collected before its image arrives.
     */
    private Target mUserAvatarImageViewTarget;
    private Target mUserBackgroundImageViewTarget;
    /**
     * Child 0 is shown while loading; child 1 is shown once build() has filled the fragments.
     */
    private ViewSwitcher mProgressSettingsSwitcher;
    private UserProfileManager mUserProfileManager;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Its tag carries a Boolean that the report-bug dialog callbacks switch off and on.
     */
    private View technicalSupport;


    /**
     * Used only by the hidden-settings taps, whose removeCallbacksAndMessages(null) clears every
     * pending post on this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Number of recent clicks on the logo; secret settings open on the seventh
     */
    private int mHiddenSettingsClickCounter = 0;

    /**
     * Ends a tap sequence, so the next tap counts from 1 again.
     */
    private Runnable mHiddenSettingsResetClickCounterRunnable = () -> {
        mHiddenSettingsClickCounter = 0;
    };

    /**
     * Each tap restarts a 500 ms window, and a sequence survives only while taps come less than
     * 500 ms apart. For example, taps at 0, 300 and 700 ms count 1, 2, 3, and a fourth tap at 1300
     * ms comes after the reset at 1200 ms, so it counts as 1. The seventh tap in a row opens the
     * secret settings.
     */
    private View.OnClickListener mHiddenSettingsClickListener = v -> {
        mHiddenSettingsClickCounter++;
        // Drops the reset queued by the previous tap so it cannot clear the count mid-sequence.
        mHandler.removeCallbacksAndMessages(null);
        if (mHiddenSettingsClickCounter < 7) {
            mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 500);
        } else {
            // Resets the count right after the launch so an eighth tap starts a fresh sequence.
            mHandler.post(mHiddenSettingsResetClickCounterRunnable);
            SecretSettingsActivity.start();
        }
    };

    /**
     * The whole screen waits on this connection: the settings are built only after the sync
     * service is bound, because the weight is read from it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            // The retriever may already have put a profile into the helper; if so, the screen is
            // built at once without a network call.
            if (mSettingsHelper.getUserProfile() != null) {
                mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
                build();
                mProgressSettingsSwitcher.setDisplayedChild(1);
            } else {
                // With no profile yet, it is fetched from the API, stored as the logged-in profile
                // and put into the helper before the screen is built.
                API.getInstance().asyncCallRequest(new UserProfileRequest(),
                        new API.OnAPIAsyncResponse<UserProfile>() {
                            @Override
                            public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile response) {
                                // The fetch can end after the screen has closed, and then nothing is touched.
                                if (ContextUtils.isGoneOrFinishing(SettingsActivity.this)) {
                                    return;
                                }
                                if (response != null) {
                                    UserProfileManager.setLoggedUserProfile(response);
                                    mSettingsHelper.setUserProfile(response);
                                    // The weight is taken from the sync service only when one is
                                    // available; the rows are built either way.
                                    CheckInsSyncService checkInsSyncService = mCheckInsSyncServiceBinder != null ?
                                            mCheckInsSyncServiceBinder.getService() : null;
                                    if (checkInsSyncService != null) {
                                        mSettingsHelper.updateProfileWeight(checkInsSyncService);
                                    }
                                    build();
                                    mProgressSettingsSwitcher.setDisplayedChild(1);
                                } else {
                                    // Without a profile there is nothing to edit, so the screen
                                    // closes.
                                    ToastUtils.makeInfoToast(SettingsActivity.this, "Could not load user profile!", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }

                            @Override
                            public void onAPIRequestFailure(
                                    APIRequest<UserProfile> request, APIException exception) {
                                // On failure the resolver handles the error, and the screen
                                // closes.
                                Log.w(LOG_TAG, "Error while attempting to fetch user profile from the API", exception);
                                ExceptionHandlerResolver.resolveApiFailure(SettingsActivity.this, request, exception, null);
                                finish();
                            }
                        });
            }
        }

        // Leaves mCheckInsSyncServiceBinder as it was.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mSettingsHelper = new SettingsHelper(this);
        // Helper state is restored first so that the retriever, which works through the helper,
        // starts from it.
        mSettingsHelper.loadFromBundle(savedInstanceState);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieve(
                UserProfileSources.from(savedInstanceState, SettingsHelper.SAVED_INSTANCE_USER_PROFILE),
                UserProfileSources.from(getIntent(), EXTRA_USER_PROFILE_TO_EDIT),
                UserProfileSources.LOGGED);

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        // The sleep-time entry is shown only when the layout contains its container.
        View sleepTimeContainer =
                findViewById(R.id.container_sleep_time_settings);
        if (sleepTimeContainer != null) {
            sleepTimeContainer.setVisibility(View.VISIBLE);

            View setupSleepTimeAction =
                    findViewById(R.id.action_setup_sleepTime);
            if (setupSleepTimeAction != null) {
                setupSleepTimeAction.setOnClickListener(v -> {
                    Intent intent = new Intent(this, SleepTimeSettingsActivity.class);
                    // The profile is sent as a Parcelable and read back in onActivityResult when
                    // the result is OK.
                    intent.putExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT, (Parcelable) mSettingsHelper.getUserProfile());
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS);
                });
                ImageButton goToUri =
                        (ImageButton) setupSleepTimeAction.findViewById(
                                R.id.image_button_go_to_sleep_time);
                if (goToUri != null) {
                    Drawable drawable = tintDrawableHelper.getControlDrawable(null,
                            null,
                            null,
                            R.drawable.button_go_to_mtrl_am_alpha);
                    goToUri.setImageDrawable(drawable);
                }
            }
        }

        // Sign in is shown only without a session and sign out only with one; this is decided
        // once, at creation.
        Session session = SessionController.getDefaultSession();

        View signInAction = findViewById(R.id.action_sign_in);

        if (signInAction != null) {
            if (session == null) {
                signInAction.setVisibility(View.VISIBLE);
                signInAction.setOnClickListener(v -> {
                    AuthenticationActivity.start(this);
                });
            } else {
                signInAction.setVisibility(View.GONE);
            }
        }

        View signOutAction = findViewById(R.id.action_sign_out);

        if (signOutAction != null) {
            if (session != null) {
                signOutAction.setVisibility(View.VISIBLE);
                signOutAction.setOnClickListener(v -> {
                    // The session is read again at tap time. If one exists, its user id is added
                    // as the "userid" query parameter; otherwise the bare sign-out URI is used.
                    Session currentSession = SessionController.getDefaultSession();
                    Uri signOutUri;
                    if (currentSession != null) {
                        signOutUri = DeepLinkUtils.URI_SIGN_OUT
                                .buildUpon()
                                .appendQueryParameter("userid", currentSession.getUserId())
                                .build();
                    } else {
                        signOutUri = DeepLinkUtils.URI_SIGN_OUT;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                    alertDialogBuilder.setTitle(R.string.dialog_sign_out_title);
                    alertDialogBuilder.setMessage(R.string.dialog_sign_out_message);
                    alertDialogBuilder.setPositiveButton(R.string.action_sign_out, (dialog, which) -> {
                        // Signing out happens through the deep-link activity, and only after the
                        // user confirms.
                        ParseDeepLinkActivity.launchDeepLinkActivity(this, signOutUri);
                    });
                    alertDialogBuilder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {

                    });
                    alertDialogBuilder.create().show();
                });
            } else {
                signOutAction.setVisibility(View.GONE);
            }
        }

        // The technical-support entry is optional; when present it is marked enabled and opens a
        // bottom sheet.
        technicalSupport = findViewById(R.id.action_technical_support);

        if (technicalSupport != null) {

            setTechnicalSupportEnabled(true);

            technicalSupport.setOnClickListener(v -> {

                // A new full-width dialog pinned to the bottom is inflated on every tap, and each
                // choice in it dismisses it.
                View view = getLayoutInflater().inflate(R.layout.custom_dialog_technical_support, null);
                final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
                mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mBottomSheetDialog.setContentView(view);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                mBottomSheetDialog.show();

                CenteredCustomFontView knowledgeBaseIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon);
                CenteredCustomFontView suggestionIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.suggestionIcon);
                CenteredCustomFontView reportBugIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.reportBugIcon);
                CenteredCustomFontView cancelIcon = (CenteredCustomFontView) mBottomSheetDialog.findViewById(R.id.cancelIcon);

                // Icon glyphs come from the shared icon map by key.
                knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"));
                suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"));
                reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"));
                cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"));

                mBottomSheetDialog.findViewById(R.id.knowledgeBase).setOnClickListener(e -> {
                    Intent intent = new Intent(this, KnowledgeBaseActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.giveSuggestion).setOnClickListener(e -> {
                    Intent intent = new Intent(this, SuggestionActivity.class);
                    startActivity(intent);
                    mBottomSheetDialog.dismiss();
                });

                // The activity listens to the presenter's dialog, so the support entry's tag goes
                // false while the dialog shows and true when it is dismissed.
                mBottomSheetDialog.findViewById(R.id.reportBug).setOnClickListener(e -> {
                    TechnicalSupportPresenter technicalSupportPresenter = new TechnicalSupportPresenter();
                    technicalSupportPresenter.setDialogStateListener(this);
                    technicalSupportPresenter.open(this, null);
                    mBottomSheetDialog.dismiss();
                });

                mBottomSheetDialog.findViewById(R.id.dialogButtonCancel).setOnClickListener(e -> {
                    mBottomSheetDialog.dismiss();
                });

            });

        }

        EditText fullNameEditText = (EditText) findViewById(R.id.edit_text_user_full_name);
        EditText quoteEditText = (EditText) findViewById(R.id.edit_text_user_quote);

        if (fullNameEditText != null) {
            // Both text fields get the same tinted background, each built separately.
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(
                    null,
                    null,
                    null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(fullNameEditText, editTextBackground);
        }

        if (quoteEditText != null) {
            Drawable editTextBackground = tintDrawableHelper.getControlDrawable(
                    null,
                    null,
                    null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha);
            ViewUtils.setBackground(quoteEditText, editTextBackground);
        }



        TextView toolbarTitleView = (TextView) findViewById(R.id.toolbar_text_view_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        Button changeBackground = (Button) findViewById(R.id.button_change_background);
        ImageView userAvatarImageView = (ImageView) findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = (ImageView) findViewById(R.id.image_view_user_details_background);
        View backgroundPictureSetAction = findViewById(R.id.container_user_background_picture);
        mProgressSettingsSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher_progress_settings);

        // The avatar and background images load into these long-lived targets through loadAvatar
        // and loadBackground.
        mUserAvatarImageViewTarget =
                new ImageViewTarget(userAvatarImageView, false, false);
        mUserBackgroundImageViewTarget =
                new ImageViewTarget(userBackgroundImageView, false, false);
        // The avatar and background taps open the photo dialog with type 1 and type 2;
        // onActivityResult uses these numbers to decide which image to reload.
        userAvatarImageView.setOnClickListener(v -> onUserAvatarClick());
        if (changeBackground != null) {
            Drawable drawable = tintDrawableHelper.getControlDrawable(
                    null,
                    ContextCompat.getColor(this, R.color.user_profile_change_background_color),
                    null,
                    R.drawable.button_mtrl_am_alpha);
            ViewUtils.setBackground(changeBackground, drawable);
        }
        backgroundPictureSetAction.setOnClickListener(
                v -> onUserBackgroundChangeClick());

        toolbarTitleView.setText(R.string.activity_title_settings);
        setSupportActionBar(toolbar);
        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);
        toolbarTitleView.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        //noinspection ConstantConditions
        Drawable drawable = tintDrawableHelper
                .getControlDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(drawable);
        // The profile is saved before going back, so edits are kept when leaving by the toolbar
        // arrow.
        toolbar.setNavigationOnClickListener(v -> {
            synchronizeProfile();
            onBackPressed();
        });
        VersionPresenter.setVersion((TextView) findViewById(R.id.text_view_version));
        // The logo is made clickable so the hidden-settings tap counter can receive taps.
        ImageView imageView = (ImageView) findViewById(R.id.image_view_tellalio_logo);
        if (imageView != null) {
            imageView.setOnClickListener(mHiddenSettingsClickListener);
            imageView.setEnabled(true);
            imageView.setClickable(true);
        }

        // The activity listens to all three option fragments; onDestroy removes it by passing
        // null.
        setOnOptionValueChangeListenerToFragments(this);

        // The progress child is shown first, and later swaps fade over 300 ms each way.
        mProgressSettingsSwitcher.setDisplayedChild(0);
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);
        mProgressSettingsSwitcher.setInAnimation(inAnimation);
        mProgressSettingsSwitcher.setOutAnimation(outAnimation);
        // BIND_AUTO_CREATE starts the service if it is not running, so onServiceConnected always
        // follows; the binding is released in onDestroy.
        Intent intent = new Intent(this, CheckInsSyncService.class);
        int flags = Context.BIND_ABOVE_CLIENT |
                Context.BIND_AUTO_CREATE |
                Context.BIND_IMPORTANT;
        bindService(intent,
                mServiceConnection,
                flags);
    }

    /**
     * Saving is skipped until the retriever holds a profile.
     */
    private void synchronizeProfile() {
        if (mUserProfileRetriever.hasUserProfile()) {
            mUserProfileRetriever.trySaveProfile(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are kept, which removes the fragment index that the support library
        // puts in the upper bits when a fragment started the request. For example, 1335 (0x537)
        // stays 1335.
        int requestId = requestCode & 0xffff;
        if (requestId == ACTIVITY_REQUEST_CODE_SUB_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the sleep-time sub-settings result carries a profile back. If it is
                // missing, a warning is logged with a stack trace and the helper keeps its current
                // profile.
                UserProfile userProfile =
                        data.getParcelableExtra(SUB_SETTINGS_EXTRA_USER_PROFILE_TO_EDIT);
                if (userProfile == null) {
                    Log.w(LOG_TAG,
                            "UserProfile returned by sub settings activity is null when " +
                                    "result has been setup to OK!",
                            new RuntimeException(
                                    "UserProfile returned by sub settings activity is " +
                                            "null when result has been setup to OK!"));
                } else {
                    if (mSettingsHelper != null) {
                        mSettingsHelper.setUserProfile(userProfile);
                    }
                }
            }
        }
        if (mSettingsHelper != null) {
            // The helper returns a URI only for a photo result. Its low four bits give the image
            // kind: 1 loads the avatar and 2 loads the background. For example, 1335 & 0xf = 7, so
            // nothing is loaded.
            Uri uri = mSettingsHelper.onActivityResult(this, requestId, resultCode, data);
            if (uri != null) {
                int type = (requestId) & 0xf;
                switch (type) {
                    case 1:
                        loadAvatar(uri);
                        break;
                    case 2:
                        loadBackground(uri, false);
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
        // Refreshes the weight from the sync service each time the screen returns, once bound and
        // once the profile is there. Before that, onServiceConnected performs the first update.
        if (mCheckInsSyncServiceBinder != null && mSettingsHelper.getUserProfile() != null) {
            mSettingsHelper.updateProfileWeight(mCheckInsSyncServiceBinder.getService());
            SettingsFragment personalSetting =
                    getFragmentById(R.id.fragment_settings_personal);
            if (personalSetting != null) {
                // The weight row is added again after the update, as build() and rebuildUnits()
                // also do.
                mSettingsHelper.addWeight(personalSetting);
            }
        }
        // Marks the support entry enabled again whenever the screen returns.
        setTechnicalSupportEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper state is read back by loadFromBundle in onCreate.
        mSettingsHelper.saveToBundle(outState);
        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false);
    }

    @Override
    protected void onStop() {
        // Saving happens only when the screen is really closing, not when it is stopped to go to
        // the background or to be recreated.
        if (isFinishing())
            synchronizeProfile();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first so that option fragments cannot call back into the screen
        // while it is torn down.
        setOnOptionValueChangeListenerToFragments(null);
        unbindService(mServiceConnection);
        super.onDestroy();
        mUserProfileRetriever = null;
        // Both references are set to null after super.onDestroy.
        mSettingsHelper = null;
    }

    /**
     * Returns a usable width in pixels even before layout. It uses the measured width if there is
     * one, then a fixed layout width. Otherwise it measures the view with the screen size as an
     * upper limit and, as a last resort, returns the screen width. For example, a MATCH_PARENT
     * view not yet laid out on a 1080-pixel-wide screen is measured at most 1080 wide; if it still
     * measures 0, 1080 is returned.
     */
    private int extractViewWidth(View view) {
        int viewWidth = view.getMeasuredWidth();
        if (viewWidth < 1) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams.width > 0) {
                viewWidth = layoutParams.width;
            } else {
                DisplayMetrics displayMetrics =
                        view.getContext().getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                //noinspection ConstantConditions
                view.measure(
                        View.MeasureSpec
                                .makeMeasureSpec(widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec
                                .makeMeasureSpec(heightPixels, View.MeasureSpec.AT_MOST));
                viewWidth = view.getMeasuredWidth();
                if (viewWidth < 1) {
                    viewWidth = widthPixels;
                }
            }
        }
        return viewWidth;
    }

    /**
     * A null URI is ignored; the avatar loads at high priority.
     */
    private void loadAvatar(Uri avatarUri) {
        if (avatarUri != null) {
            PicassoHttps
                    .getInstance()
                    .load(avatarUri)
                    .priority(Picasso.Priority.HIGH)
                    .into(mUserAvatarImageViewTarget);
        }
    }

    /**
     * The blur transformation is added only on request; every call here passes false.
     */
    private void loadBackground(Uri backgroundUri, boolean blur) {
        if (backgroundUri != null) {
            RequestCreator requestCreator = PicassoHttps
                    .getInstance()
                    .load(backgroundUri);
            if (blur) {
                requestCreator.transform(new BlurTransformation(getApplicationContext()));
            }
            requestCreator.into(mUserBackgroundImageViewTarget);
        }
    }

    /**
     * Adds the rows of each settings fragment present in the layout and skips any fragment that is
     * absent. It runs only once a profile is in the helper.
     */
    protected void build() {
        SettingsFragment profileSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_personal);
        if (profileSettingsFragment != null) {
            mSettingsHelper.addEmail(profileSettingsFragment);
            mSettingsHelper.addWeight(profileSettingsFragment);
            mSettingsHelper.addHeight(profileSettingsFragment);
            mSettingsHelper.addBirthDay(profileSettingsFragment);
            mSettingsHelper.addGender(profileSettingsFragment);
        }
        SettingsFragment unitsSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_units);
        if (unitsSettingsFragment != null) {
            mSettingsHelper.addUnits(unitsSettingsFragment);
        }
        SettingsFragment advancedSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_advanced);
        if (advancedSettingsFragment != null) {
            mSettingsHelper.addSaveToPhotoGallery(advancedSettingsFragment);
            mSettingsHelper.addLocationClientType(advancedSettingsFragment);
        }
    }

    /**
     * Cast to SettingsFragment; returns null when the layout has no fragment with this id.
     */
    private SettingsFragment getFragmentById(@IdRes int fragmentId) {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * Does nothing when the layout has no options fragment with this id.
     */
    private void setOnOptionValueChangeListenerToFragmentWithId(int optionFragmentId,
                                                                OptionsFragment.OnOptionValueChangeListener listener)
    {
        OptionsFragment optionsFragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(optionFragmentId);
        if (optionsFragment != null) {
            optionsFragment
                    .setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_personal, listener);
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_units, listener);
        setOnOptionValueChangeListenerToFragmentWithId(
                R.id.fragment_settings_advanced, listener);
    }

    @Override
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        // Every option change goes to the helper first. Option 16 also triggers a check for a
        // change of unit system.
        switch (optionId) {
            case 16: {
                mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
                // A value of null or any non-zero number counts as METRIC and 0 as IMPERIAL. For
                // example, going from 1 to 0 switches METRIC to IMPERIAL and rebuilds the rows,
                // while going from null to 2 stays METRIC and rebuilds nothing.
                UnitsType toUnitsType = (to == null || ((Number) to).intValue() != 0) ? UnitsType.METRIC : UnitsType.IMPERIAL;
                UnitsType fromUnitsType = (from == null || ((Number) from).intValue() != 0) ? UnitsType.METRIC : UnitsType.IMPERIAL;
                if (toUnitsType != fromUnitsType) {
                    rebuildUnits();
                }
                break;
            }
            default: {
                mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to);
                break;
            }
        }
    }

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        // Whether the URI launch was handled is decided entirely by the helper.
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri);
    }

    private void onUserAvatarClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar);
        // The 1 matches case 1 in the image-kind switch in onActivityResult.
        mSettingsHelper.showTakePhotoDialog(this, title, 1);
    }

    private void onUserBackgroundChangeClick() {
        CharSequence title = getText(R.string.activity_settings_dialog_take_photo_title_add_background);
        // The 2 matches case 2 in the image-kind switch in onActivityResult.
        mSettingsHelper.showTakePhotoDialog(this, title, 2);
    }

    /**
     * After a unit change only the weight and height rows are added again.
     */
    private void rebuildUnits() {
        SettingsFragment personalSetting = getFragmentById(R.id.fragment_settings_personal);
        if (personalSetting != null) {
            mSettingsHelper.addWeight(personalSetting);
            mSettingsHelper.addHeight(personalSetting);
        }
    }

    /**
     * Only the view's tag changes; visibility and click handling are untouched.
     */
    private void setTechnicalSupportEnabled(boolean enabled){
        if(technicalSupport!=null) {
            technicalSupport.setTag(enabled);
        }
    }

    @Override
    public Activity getActivity() {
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
    public void onRetrieved(@NonNull UserProfile userProfile) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        EditText fullNameEditText = (EditText) findViewById(R.id.edit_text_user_full_name);
        EditText quoteEditText = (EditText) findViewById(R.id.edit_text_user_quote);
        mSettingsHelper.setUserFullNameEditText(fullNameEditText);
        mSettingsHelper.setUserQuoteEditText(quoteEditText);
        ImageView userAvatarImageView = (ImageView) findViewById(R.id.image_view_user_details_avatar);
        ImageView userBackgroundImageView = (ImageView) findViewById(R.id.image_view_user_details_background);
        // Image URIs are requested at the views' widths; the background is requested at half
        // width, rounded. For example, a 1080-pixel background asks for 540.
        int avatarViewWidth = extractViewWidth(userAvatarImageView);
        int backgroundViewWidth = extractViewWidth(userBackgroundImageView);
        UserProfile userProfileRetrieved = mSettingsHelper.getUserProfile();
        Uri pictureUri = userProfileRetrieved.getPictureUri(avatarViewWidth);
        backgroundViewWidth = Math.round(backgroundViewWidth / 2.f);
        Uri backgroundUri = userProfileRetrieved.getBackgroundUri(backgroundViewWidth);
        loadAvatar(pictureUri);
        loadBackground(backgroundUri, false);
    }
}
