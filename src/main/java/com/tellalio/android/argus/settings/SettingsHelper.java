/*
 * Builds the rows of a settings screen from a working copy of the user profile, held in
 * mTemporaryUserProfile, and writes each edit from those rows back into that copy through
 * onOptionValueChanged. The add methods read the working copy to pick initial values, ranges and
 * selected indexes, so setUserProfile or loadFromBundle must supply a non-null profile before any
 * of them run. Only the personal email row goes to the server at once: it uploads a copy of the
 * retrieved server profile on a background task and rolls back on failure. Photos come from the
 * camera or the gallery under request codes that join a kind with a type, and onActivityResult
 * splits them apart again. A pending birth date and gender left in the "IHR_Preferences" file are
 * each applied once and then cleared. saveToBundle and loadFromBundle carry the working copy and
 * the camera file Uri across activity recreation.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.BodyType;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.newsfeed.CustomTypefaceSpan;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ConvertersUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ImageResizer;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class to populate {@link com.tellalio.android.argus.fragments.OptionsFragment} with all the
 * necessary options
 */
public class SettingsHelper
        implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    //region Constants
    public static final int OPTION_ID_FULL_NAME_FOR_REPORTS = 0;
    /**
     * The personal email row (1) is sent to the server when changed; the report email row (8) only
     * edits the working copy.
     */
    public static final int OPTION_ID_PERSONAL_EMAIL = 1;
    public static final int OPTION_ID_PERSONAL_WEIGHT = 2;
    public static final int OPTION_ID_PERSONAL_HEIGHT = 3;
    /**
     * OPTION_ID_DATE and OPTION_ID_PERSONAL_DATE_OF_BIRTH are both 4, so a change on either row
     * reaches the case that writes the profile birthday.
     */
    public static final int OPTION_ID_DATE = 4;
    public static final int OPTION_ID_PERSONAL_DATE_OF_BIRTH = 4;
    public static final int OPTION_ID_PERSONAL_GENDER = 5;
    public static final int OPTION_ID_PERSONAL_BODY_TYPE = 6;
    public static final int OPTION_ID_PERSONAL_ABOUT = 7;
    public static final int OPTION_ID_EMAIL_FOR_REPORTS = 8;
    /**
     * Chosen index 0 means imperial and 1 means metric, both in addUnits and in
     * onOptionValueChanged.
     */
    public static final int OPTION_ID_UNITS = 16;
    /**
     * Id of the option related to location client type value.
     */
    public static final int OPTION_ID_LOCATION_CLIENT_TYPE = 49;
    /**
     * Id of the option related to Step Counting feature value.
     */
    public static final int OPTION_ID_STEP_COUNTING = 50;
    /**
     * Id of the option related to whether or not to show notification of step counting.
     */
    public static final int OPTION_ID_STEP_COUNTING_NOTIFICATION = 51;

    // Shares its value with OPTION_ID_SLEEP_TIME_WAKEUP_PHASE.
    public static final int OPTION_ID_STEP_COUNTER_CLIENT_TYPE = 52;
    /**
     * The switch that, when on, makes the walking and running rows read-only and fills them with
     * computed approximations.
     */
    public static final int OPTION_ID_STRIDE_LENGTH_AUTOMATIC = 32;
    /**
     * Walking stride is 34 and running stride is 33; the order of the numbers does not follow the
     * order of the rows.
     */
    public static final int OPTION_ID_STRIDE_LENGTH_WALK = 34;
    public static final int OPTION_ID_STRIDE_LENGTH_RUN = 33;
    /**
     * Besides setting the switch, the profile flag decides whether onActivityResult deletes the
     * full-size camera file after resizing.
     */
    public static final int OPTION_ID_SAVE_PHOTO_TO_GALLERY = 48;
    /**
     * The stored wake-up phase is ten times the picker value, and WakeUpPhaseFormatter shows that
     * stored figure.
     */
    public static final int OPTION_ID_SLEEP_TIME_WAKEUP_PHASE = 52;
    public static final int OPTION_ID_SLEEP_TIME_RINGTONE = 53;
    public static final int OPTION_ID_SLEEP_TIME_RINGTONE_VOLUME = 54;
    public static final int OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED = 55;
    public static final int OPTION_ID_SLEEP_TIME_SNOOZE_TYPE = 56;
    public static final int OPTION_ID_SLEEP_TIME_SNOOZE_DURATION = 57;

    /**
     * Id of option responsible for displaying Heart Health Circles on DashBoard section
     */
    public static final int OPTION_ID_HEARTHEALTH_CIRCLES = 71;

    /**
     * Id of option responsible for vibration feature set.
     */
    public static final int OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED = 64;
    /**
     * Default location provider to use.
     */
    public static final LocationClientType DEFAULT_LOCATION_CLIENT_TYPE = LocationClientType.GOOGLE;

    /**
     * Key of a pending birth date in "MM/dd/yyyy" form; addBirthDay applies it to the profile,
     * then sets it back to the empty string.
     */
    public static final String PREF_DOB_VALUE = "dateOfBirthValue";
    /**
     * Key of a pending gender string; addGender maps "Female", in any case, to FEMALE and any
     * other non-empty value to MALE, then clears it.
     */
    public static final String PREF_GENDER_VALUE = "genderValue";
    /**
     * Created in the constructor; it fetches the current profile into onRetrieved and saves the
     * profile after a pending birth date or gender is applied.
     */
    UserProfileRetriever userProfileRetriever;
    private static final String LOG_TAG = "SettingsHelper";

    //region Request codes
    /**
     * Activity result request code, which indicates that picture should be taken with a photo camera.
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_FROM_CAMERA = 0x7470;
    /**
     * Activity result request code, which indicates that picture should be taken from gallery.
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_FROM_GALLERY = 0x6470;
    /**
     * Mask which used to detect request type (selection from gallery or taking photo from camera).
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_KIND_MASK = 0x000ffff0;
    /**
     * Type which indicates that we work with Avatar Image (Default Behavior)
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_TYPE_AVATAR = 0x00000001;
    /**
     * Type which indicates that we work with a Background Image (Check-in Feature)
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_TYPE_BACKGROUND = 0x00000002;
    /**
     * Type which indicates that we work with a Generic Photo (Check-in Feature)
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_TYPE_GENERIC_PHOTO = 0x00000004;
    /**
     *  Mask which used to detect Request Type for ACTIVITY_REQUEST_CODE_PHOTO_TYPE
     */
    public static final int ACTIVITY_REQUEST_CODE_PHOTO_TYPE_MASK = 0x0000000f;
    //endregion

    //region Temporary Objects
    /**
     * Key for {@link android.os.Bundle}, which stores instance of temporary {@link Uri},
     * which refers to location of just captured picture, which will be used as avatar.
     */
    private static final String SAVED_INSTANCE_TEMPORARY_IMAGE_URI = "TEMPORARY URI";
    /**
     * Key for {@link android.os.Bundle}, which stores instance of temporary user profile,
     * which will be used for local editing.
     */
    static final String SAVED_INSTANCE_USER_PROFILE = "USER PROFILE";
    //... Image Resizer for Avatars and Backgrounds ....
    private ImageResizer mImageResizer = new ImageResizer();
    //endregion
    //region Context
    protected final Context mContext;
    //endregion
    private android.content.SharedPreferences prefs;
    //region Temporary and default user profile
    /**
     * Temporary object of {@link UserProfile}, changes to which should be propagated to server.
     */
    @Nullable
    protected UserProfile mTemporaryUserProfile;
    /**
     * Temporary {@link android.net.Uri}, used to store instance of image (uri), which just be
     * taken by camera or picked from gallery.
     */
    private Uri mTemporaryImageUri;


    /**
     * The profile last received from the retriever or returned by the server after an email
     * upload; the email row compares against it and falls back to it when an upload fails.
     */
    private UserProfile mDefaultUserProfile;
    //endregion

    private SingleDigitNumberFormatter mSingleDigitNumberFormatter;

    //region Edit texts, watchers and their, setters and getters
    private EditText mUserFullNameEditText;
    /**
     * Attached by setUserFullNameEditText; each change to the text is sent to the working copy
     * through the same path a fragment row would use.
     */
    private TextWatcher mUserFullNameEditTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // The fragment argument is null here, which works because the full-name case never
            // reads it.
            onOptionValueChanged(null, OPTION_ID_FULL_NAME_FOR_REPORTS,
                    mTemporaryUserProfile.getName(), mUserFullNameEditText.getText().toString());
        }
    };
    private EditText mUserQuoteEditText;
    /**
     * Same pattern as the full-name watcher, writing the about text; its case also ignores the
     * null fragment.
     */
    private TextWatcher mUserQuoteEditTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            onOptionValueChanged(null, OPTION_ID_PERSONAL_ABOUT, mTemporaryUserProfile.getAbout(),
                    mUserQuoteEditText.getText().toString());
        }
    };
    //endregion

    //region Constructors
    public SettingsHelper(@NonNull Context context) {
        mContext = context;
        // Every preference read and write in this class goes to this private file, including the
        // one-time birth date and gender values.
        prefs = mContext.getSharedPreferences("IHR_Preferences", android.content.Context.MODE_PRIVATE);
        // One formatter instance is reused for the imperial height picker each time addHeight
        // runs.
        mSingleDigitNumberFormatter = new SingleDigitNumberFormatter();
        userProfileRetriever = new UserProfileRetriever();
        // The listener is registered before the fetch starts, so a result delivered during
        // retrieveCurrentProfile still reaches onRetrieved.
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
    }
    //endregion

    //region Public member methods
    //--- User Profile ---
    public void setUserProfile(UserProfile userProfile) {
        // Stores the reference without copying, so later edits from the rows change the caller's
        // object as well.
        mTemporaryUserProfile = userProfile;
    }

    public UserProfile getUserProfile() {
        return mTemporaryUserProfile;
    }

    //--- User Full Name ---
    public void setUserFullNameEditText(EditText userFullNameEditText) {
        // Passing the view that is already set does nothing, so the watcher is never added to the
        // same view twice.
        if (mUserFullNameEditText != userFullNameEditText) {
            if (mUserFullNameEditText != null) {
                // The old view loses its watcher, so typing into it no longer changes the profile.
                mUserFullNameEditText.removeTextChangedListener(mUserFullNameEditTextWatcher);
            }
            mUserFullNameEditText = userFullNameEditText;
            if (mUserFullNameEditText != null) {
                // The hint is the localized text, a space, and the pencil glyph from the icon map.
                CharSequence hint = mContext.getText(R.string.activity_settings_option_full_name_hint);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(hint).append(" ").append(MaterialDesignIconMap.getInstance().get("pencil"));
                Typeface typeface = TextUtils.loadTypefaceFromAssets(mContext, mContext.getString(R.string.font_path_material_design_set));
                CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
                // Only the last character gets the icon typeface; with a one-character glyph that
                // is the pencil itself and the hint text keeps the view's font.
                spannableStringBuilder.setSpan(typefaceSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                mUserFullNameEditText.setHint(spannableStringBuilder);
                // The text is filled before the watcher is added, so loading the saved name does
                // not count as an edit; a null name leaves the field empty, and the working
                // profile must already be set.
                mUserFullNameEditText.setText(mTemporaryUserProfile.getName() !=null? mTemporaryUserProfile.getName().trim():null );
                // From here on, every edit goes through afterTextChanged to onOptionValueChanged.
                mUserFullNameEditText.addTextChangedListener(mUserFullNameEditTextWatcher);
            }
        }
    }

    public EditText getUserFullNameEditText() {
        return mUserFullNameEditText;
    }

    //--- User Quote ---
    public void setUserQuoteEditText(EditText userQuoteEditText) {
        // Mirrors setUserFullNameEditText for the about text, without the icon in the hint.
        if (mUserQuoteEditText != userQuoteEditText) {
            if (mUserQuoteEditText != null) {
                mUserQuoteEditText.removeTextChangedListener(mUserQuoteEditTextWatcher);
            }
            mUserQuoteEditText = userQuoteEditText;
            if (mUserQuoteEditText != null) {
                // No edit icon required
                mUserQuoteEditText.setHint(mContext.getText(R.string.activity_settings_option_quote_hint));
                // The text is set before the watcher is attached, for the same reason as in the
                // full-name setter.
                mUserQuoteEditText.setText(mTemporaryUserProfile.getAbout() !=null? mTemporaryUserProfile.getAbout().trim():null);
                mUserQuoteEditText.addTextChangedListener(mUserQuoteEditTextWatcher);
            }
        }
    }

    public EditText getUserQuoteEditText() {
        return mUserQuoteEditText;
    }

    /**
     * Copies the newest weight check-in into the working profile when it is more recent than the
     * weight the profile already holds; without a profile or service it does nothing.
     */
    public void updateProfileWeight(CheckInsSyncService service) {
        if (mTemporaryUserProfile != null && service != null) {
            // The stored weight timestamp, or 0 when the profile has none, so any check-in with a
            // positive timestamp replaces a missing weight.
            long maxTimestamp = mTemporaryUserProfile.getWeightTimestamp(0L);
            long timestamp;
            Float weight;
            double value;
            CheckInsCursor cursor = null;
            try {
                // Retrieve weight check-ins
                cursor = service.queryCheckInsByProperty("type", "weight");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        ICheckIn weightCheckIn = cursor.getObjectAtPosition(0);
                        weight = weightCheckIn.getWeight();
                        // The Float weight field is used first; when it is null the generic
                        // check-in value stands in for it.
                        value = (weight != null) ? weight.doubleValue() : weightCheckIn.getValue();
                        timestamp = weightCheckIn.getTimeStamp();
                        // For example, with a stored timestamp of 1000, a check-in at 1500 sets
                        // the weight and the timestamp 1500, while one at 900 leaves both as they
                        // were.
                        if (timestamp > maxTimestamp) {
                            maxTimestamp = timestamp;
                            mTemporaryUserProfile.setWeight(value);
                            mTemporaryUserProfile.setWeightTimestamp(maxTimestamp);
                        }
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading the check-in
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    //--- Add Full Name To Options ---
    public void addEditableFullName(SettingsFragment settingsFragment) {
        // The true argument before the title sets continuous mode, which addEmail passes as false
        // for the personal email and true for the report email.
        settingsFragment.addOptionWithEditableTextValue(OPTION_ID_FULL_NAME_FOR_REPORTS, true, true,
                mContext.getString(R.string.name), mTemporaryUserProfile.getName(), null,
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME, EditorInfo.IME_ACTION_DONE);
    }

    //--- Add Email To Options ---
    public void addEmail(SettingsFragment settingsFragment) {
        addEmail(settingsFragment, OPTION_ID_PERSONAL_EMAIL, false);
    }

    public void addEditableEmail(SettingsFragment settingsFragment) {
        addEmail(settingsFragment, OPTION_ID_EMAIL_FOR_REPORTS, true);
    }

    /**
     * Both email rows start from the same profile email; only the option id and the continuous
     * flag differ.
     */
    private void addEmail(SettingsFragment settingsFragment, int emailOptionId, boolean continuousMode) {
        settingsFragment.addOptionWithEditableTextValue(emailOptionId, true, continuousMode,
                mContext.getText(R.string.activity_settings_option_e_mail_title), mTemporaryUserProfile.getEmail(),
                null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_DONE);
    }

    //--- Add Weight To Options ---
    public void addWeight(SettingsFragment settingsFragment) {
        // The weight row is read-only text; tapping it goes to onOptionValueLaunchUri, which
        // starts the weight check-in flow and does not use this Uri.
        ActivityDefinition weightDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null);
        Uri launchUri = DeepLinkUtils.newCheckInAddUri(weightDefinition);
        Double weight = mTemporaryUserProfile.getWeight();
        // The profile weight is formatted with one decimal place after the converter for the
        // profile's units is applied.
        CharSequence weightText = NumberOptionValueViewFiller
                .formatNumberValue(weight, 1, ConvertersUtils.getWeightConverter(mTemporaryUserProfile.getUnitsOrDefault()));
        settingsFragment.addOptionWithTextValue(OPTION_ID_PERSONAL_WEIGHT, true, mContext.getText(R.string.activity_settings_option_weight_title), weightText, launchUri);
    }

    //--- Add Height To Options ---
    public void addHeight(SettingsFragment settingsFragment) {
        // Height is stored in a single unit and converted for display by the height converter
        // chosen for the current units.
        Double height = mTemporaryUserProfile.getHeight();
        UnitsType unitsType = mTemporaryUserProfile.getUnitsOrDefault();
        CharSequence minorSuffix = null;
        NumberPicker.Formatter formatter = null;
        int minorRange = 0;
        // Imperial adds a minor picker with 12 steps after an "ft " suffix, the natural split of
        // feet into inches; metric keeps a single picker with no minor part.
        if (UnitsType.IMPERIAL == unitsType) {
            minorSuffix = "ft ";
            minorRange = 12;
            formatter = mSingleDigitNumberFormatter;
        }
        // The literals 1.7, 0.3 and 3.63 follow the value, in the same positions that the stride
        // rows fill with 0.67, 0.1 and 2.0.
        settingsFragment.addOptionWithNumberValue(OPTION_ID_PERSONAL_HEIGHT, true, mContext.getText(R.string.activity_settings_option_height_title),
                height, 1.7, 0.3, 3.63,
                minorRange, minorSuffix, ConvertersUtils.getHeightConverter(unitsType), null, formatter);
    }

    public void addBirthDay(SettingsFragment settingsFragment) {
        // The picker works in UTC, matching the GMT zone used to parse a pending birth date below.
        TimeZone timeZone = TimeZone.getTimeZone("Etc/GMT+0");
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(timeZone);
        // The steps add up: if today is D, the latest date is D minus 1 year, the suggested date D
        // minus 25 years, and the earliest D minus 150 years.
        calendar.add(Calendar.YEAR, -1);
        Date maxDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -24);
        Date preferredDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -125);
        Date minDate = calendar.getTime();

        SimpleDateFormat mFormat;
        Date date;

        String dateOfBirth = prefs.getString(PREF_DOB_VALUE, "");
        try {

            // The pending value is used only when it is non-empty, and the empty string written
            // below marks it as consumed.
            if (dateOfBirth.length() > 0) {

                mFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                mFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                // A value that does not match MM/dd/yyyy throws ParseException before the pref is
                // cleared, so the same bad value is tried again on every call.
                date = mFormat.parse(dateOfBirth);
                mTemporaryUserProfile.setBirthday(date);

                // Clearing the value before saving means a later call will not overwrite edits
                // made after it was applied.
                prefs.edit().putString(PREF_DOB_VALUE, "").apply();
                setUserProfile(mTemporaryUserProfile);
                // The birthday from preferences is saved as soon as it is applied, independent of
                // any later save of the settings screen.
                userProfileRetriever.trySaveProfile(mContext);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The row shows the profile birthday, including one just taken from preferences; the
        // earlier bounds limit what the picker accepts.
        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_DATE, true,
                mContext.getText(R.string.activity_settings_option_date_of_birth_title), mTemporaryUserProfile.getBirthday(),
                preferredDate, minDate, maxDate, timeZone, 2);
    }

    /**
     * A date row that starts from the current moment in the device time zone rather than from the
     * profile birthday.
     */
    public void addDate(SettingsFragment settingsFragment) {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeZone(timeZone);
        // Adding 0 years leaves the calendar unchanged, so the latest date is now, the suggested
        // date 24 years ago and the earliest 149 years ago.
        calendar.add(Calendar.YEAR, 0);
        Date maxDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -24);
        Date preferredDate = calendar.getTime();
        calendar.add(Calendar.YEAR, -125);
        Date minDate = calendar.getTime();
        // It uses the same id as the birthday row, so a change here is written to the profile
        // birthday by onOptionValueChanged.
        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_DATE, true,
                mContext.getText(R.string.activity_settings_option_date_of_birth_title), new Date(),
                preferredDate, minDate, maxDate, timeZone, 2);
    }

    //--- Add Gender To Options ---
    public void addGender(SettingsFragment settingsFragment) {
        // Stays null, which shows no selection, unless a pending preference or a known profile
        // gender gives an index.
        Integer choice = null;
        CharSequence[] gendersNames = new CharSequence[]{
                mContext.getText(R.string.activity_settings_option_gender_value_female),
                mContext.getText(R.string.activity_settings_option_gender_value_male)
        };

        String gender = prefs.getString(PREF_GENDER_VALUE, "");

        // Index 0 is female and 1 is male, the same mapping onOptionValueChanged uses when reading
        // the choice back.
        if (gender.length() > 0) {
            if (gender.equalsIgnoreCase("Female")) {
                choice = 0;
                mTemporaryUserProfile.setGender(Gender.FEMALE);
            } else {
                choice = 1;
                mTemporaryUserProfile.setGender(Gender.MALE);
            }
        }

        // The pref is cleared and the profile saved on every call, even when no gender value was
        // pending.
        prefs.edit().putString(PREF_GENDER_VALUE, "").apply();

        setUserProfile(mTemporaryUserProfile);
        userProfileRetriever.trySaveProfile(mContext);


        Gender genderEnum = mTemporaryUserProfile.getGender();
        // UNKNOWN, OTHER and null leave the choice from the pref, or no selection; a known profile
        // gender overrides it, which agrees with the pref because the pref was just written to the
        // profile.
        if (genderEnum != null && genderEnum != Gender.UNKNOWN && genderEnum != Gender.OTHER) {
            choice = Gender.MALE == mTemporaryUserProfile.getGender() ? 1 : 0;
        }
        settingsFragment.addOptionWithRadioChoiceValue(OPTION_ID_PERSONAL_GENDER, true,
                mContext.getText(R.string.activity_settings_option_gender_title), choice, gendersNames);
    }

    //--- Add Units To Options ---
    public void addUnits(SettingsFragment settingsFragment) {
        CharSequence[] unitsNames = new CharSequence[]{
                mContext.getText(R.string.activity_settings_option_units_value_imperial),
                mContext.getText(R.string.activity_settings_option_units_value_metric)
        };
        // When the profile has no units, getUnitsOrDefault decides which of the two entries is
        // selected.
        int choice = (UnitsType.IMPERIAL == mTemporaryUserProfile.getUnitsOrDefault()) ? 0 : 1;
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_UNITS, true,
                mContext.getText(R.string.activity_settings_option_units_title), choice, unitsNames);
    }

    //--- Add Location Type To Options ---
    public void addLocationClientType(SettingsFragment settingsFragment) {
        CharSequence[] units = new CharSequence[]{
                mContext.getText(R.string.activity_settings_option_location_client_native),
                mContext.getText(R.string.activity_settings_option_location_client_google_play_services)
        };
        // With no stored client type the default is GOOGLE, so index 1 is selected;
        // onOptionValueChanged instead maps a null choice to NATIVE.
        int choice = (LocationClientType.GOOGLE == mTemporaryUserProfile.
                getLocationClientType(DEFAULT_LOCATION_CLIENT_TYPE)) ? 1 : 0;
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_LOCATION_CLIENT_TYPE, true,
                mContext.getText(R.string.activity_settings_option_location_client_title),
                choice, units);
    }

    //--- Add Body Type To Options ---
    public void addBodyType(SettingsFragment settingsFragment) {
        CharSequence[] bodyTypeNames = new CharSequence[]{
                mContext.getText(R.string.activity_settings_option_body_type_regular),
                mContext.getText(R.string.activity_settings_option_body_type_athletic)
        };
        // Index 0 is regular and 1 is athletic; a null or UNKNOWN body type leaves the choice null
        // and nothing selected.
        BodyType bodyType = mTemporaryUserProfile.getBodyType();
        Integer choice = null;
        if (bodyType != null && bodyType != BodyType.UNKNOWN) {
            choice = BodyType.ATHLETIC == mTemporaryUserProfile.getBodyType() ? 1 : 0;
        }
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_PERSONAL_BODY_TYPE, true,
                mContext.getText(R.string.activity_settings_option_body_type_title), choice, bodyTypeNames);
    }

    //--- Add Stride Lengths To Options ---
    public void addStrideLengths(SettingsFragment settingsFragment) {
        UnitsType unitsType = mTemporaryUserProfile.getUnitsOrDefault();
        // The automatic stride switch treats a missing value as on.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STRIDE_LENGTH_AUTOMATIC, true,
                mContext.getText(R.string.activity_settings_option_automatic_stride_calculation_title),
                mTemporaryUserProfile.isAutomaticStrideCalculationEnabled(true));
        CharSequence minorSuffix = null;
        NumberPicker.Formatter formatter = null;
        int minorRange = 0;
        UnitsConverter unitsConverter = ConvertersUtils.getLengthConverter(unitsType);
        // The stride rows can be edited only when automatic calculation is off.
        boolean enabled = !mTemporaryUserProfile.isAutomaticStrideCalculationEnabled(true);
        if (!enabled) {
            // With automatic calculation on, both stored strides are overwritten with the computed
            // approximations before the rows read them, so the rows show the computed values.
            mTemporaryUserProfile.setRunningStrideLength(mTemporaryUserProfile.computeApproximateRunningStrideLength());
            mTemporaryUserProfile.setWalkingStrideLength(mTemporaryUserProfile.computeApproximateWalkingStrideLength());
        }
        // Both stride rows share the length converter for the current units and have no minor
        // picker.
        settingsFragment.addOptionWithNumberValue(OPTION_ID_STRIDE_LENGTH_WALK, enabled,
                mContext.getText(R.string.activity_settings_option_walking_stride_length_title),
                mTemporaryUserProfile.getWalkingStrideLength(), 0.67,
                0.1, 2.0,
                minorRange, minorSuffix, unitsConverter, null, formatter);
        settingsFragment.addOptionWithNumberValue(OPTION_ID_STRIDE_LENGTH_RUN, enabled,
                mContext.getText(R.string.activity_settings_option_running_stride_length_title),
                mTemporaryUserProfile.getRunningStrideLength(), 0.67,
                0.1, 2.0,
                minorRange, minorSuffix, unitsConverter, null, formatter);
    }

    public void addSaveToPhotoGallery(SettingsFragment settingsFragment) {
        // The switch treats a missing value as off, the same default onActivityResult uses when
        // deciding whether to delete the camera file.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SAVE_PHOTO_TO_GALLERY, true,
                mContext.getText(R.string.activity_settings_option_save_photos_to_gallery_title),
                mTemporaryUserProfile.isSavePhotosToGalleryEnabled(false));
    }

    /**
     * Turns the raw value from a row into the profile's type and writes it into the working copy,
     * usually only when it differs; apart from the personal email, nothing here is sent to the
     * server.
     */
    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to) {
        switch (optionId) {
            case OPTION_ID_FULL_NAME_FOR_REPORTS: {
                // A null value becomes an empty name and any other value is trimmed; the about and
                // report email cases below follow the same rule.
                mTemporaryUserProfile.setName(to != null ? to.toString().trim() : "");
            }
            break;
            case OPTION_ID_PERSONAL_ABOUT: {
                mTemporaryUserProfile.setAbout(to != null ? to.toString().trim() : "");
            }
            break;
            case OPTION_ID_EMAIL_FOR_REPORTS: {
                mTemporaryUserProfile.setEmail(to != null ? to.toString().trim() : "");
            }
            break;
            case OPTION_ID_PERSONAL_EMAIL: {
                // The flag is cleared again at the end of this block, before the background task
                // finishes, so it only blocks a nested call made while the block is still running.
                if (!mInEMailChange) {
                    mInEMailChange = true;

                    // With no default session the task uploads nothing and returns null, which
                    // onPostExecute handles as a failure and shows "Unknown error".
                    final Session session = SessionController.getDefaultSession();
                    // Unlike the text watchers, this case needs a non-null fragment.
                    final Activity activity = fragment.getActivity();
                    // mDefaultUserProfile is set by onRetrieved and by each accepted email change.
                    // This branch relies on that callback having run before the user edits it.
                    String currentEMail = mDefaultUserProfile.getEmail();
                    // The dialog and upload start only when the activity is not finishing and the
                    // new value differs from the server email; a null server email falls to the
                    // else branch.
                    if (ContextUtils.isNotFinishing(activity) && currentEMail != to && currentEMail != null && !currentEMail.equals(to)) {
                        CharSequence title = activity.getText(R.string.dialog_change_email_sync_user_profile_title);
                        CharSequence message = activity.getText(R.string.dialog_change_email_sync_user_profile_message);
                        ProgressDialog ringProgressDialog = ProgressDialog.show(activity,
                                title, message, true, false);
                        ringProgressDialog.show();
                        // The copy starts from the server profile, not from the working copy, so
                        // other unsaved local edits are not uploaded with the email.
                        UserProfile userProfile = new UserProfile(mDefaultUserProfile);
                        // The cast requires the row to report the email as a String.
                        userProfile.setEmail((String) to);
                        ForcedUpdateUserProfileTask forcedUpdateUserProfileTask =
                                new ForcedUpdateUserProfileTask(activity, session,
                                        userProfile, ringProgressDialog, fragment, optionId);
                        // Runs on the HTTP executor kept by API; the result comes back through the
                        // task's onPostExecute.
                        forcedUpdateUserProfileTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);

                    } else {
                        // In case of erroneous email set previous before assignment
                        fragment.setOptionValue(optionId, currentEMail);
                    }
                    mInEMailChange = false;
                }
            }
            break;
            case OPTION_ID_PERSONAL_HEIGHT: {
                // Any Number is accepted and turned into a double; the profile is written only
                // when the new value differs, with null equal to null.
                Double height = to != null ? ((Number) to).doubleValue() : null;
                if (!(height != null ? height.equals(mTemporaryUserProfile.getHeight()) : mTemporaryUserProfile.getHeight() == null)) {
                    mTemporaryUserProfile.setHeight(height);
                }
            }
            break;
            case OPTION_ID_DATE: {
                // The row has to report a Date or null.
                Date date = (Date) to;
                if (!(date != null ? date.equals(mTemporaryUserProfile.getBirthday()) : mTemporaryUserProfile.getBirthday() == null)) {
                    mTemporaryUserProfile.setBirthday(date);
                }
            }
            break;
            case OPTION_ID_PERSONAL_GENDER: {
                // Note null value will be represented as Unknown gender
                Gender gender = to != null ? (((Number) to).intValue() == 0 ? Gender.FEMALE : Gender.MALE) : Gender.UNKNOWN;
                if (mTemporaryUserProfile.getGender() != gender) {
                    mTemporaryUserProfile.setGender(gender);
                }
            }
            break;
            case OPTION_ID_PERSONAL_BODY_TYPE: {
                // Note null value will be represented as Unknown type
                BodyType bodyType = to != null ? (((Number) to).intValue() == 0 ? BodyType.REGULAR : BodyType.ATHLETIC) : BodyType.UNKNOWN;
                if (bodyType != mTemporaryUserProfile.getBodyType()) {
                    mTemporaryUserProfile.setBodyType(bodyType);
                }
            }
            break;
            case OPTION_ID_UNITS: {
                // Index 0 maps to IMPERIAL and any other index to METRIC; null clears the stored
                // units, after which getUnitsOrDefault supplies the value.
                UnitsType units = to != null ? (((Number) to).intValue() == 0 ? UnitsType.IMPERIAL : UnitsType.METRIC) : null;
                if (units != mTemporaryUserProfile.getUnits()) {
                    mTemporaryUserProfile.setUnits(units);
                }
            }
            break;
            case OPTION_ID_LOCATION_CLIENT_TYPE: {
                // Note null value will be represented as native client type
                LocationClientType clientType = to != null ? (((Number) to).intValue() == 0 ? LocationClientType.NATIVE : LocationClientType.GOOGLE) : LocationClientType.NATIVE;
                if (clientType != mTemporaryUserProfile.getLocationClientType()) {
                    mTemporaryUserProfile.setLocationClientType(clientType);
                }
            }
            break;
            case OPTION_ID_STRIDE_LENGTH_AUTOMATIC: {
                // The nullable getter is compared here, so a stored null and an incoming false
                // count as different and the false is written.
                Boolean enabled = ((Boolean) to);
                if (!(enabled != null ?
                        enabled.equals(mTemporaryUserProfile.isAutomaticStrideCalculationEnabled())
                        : mTemporaryUserProfile.isAutomaticStrideCalculationEnabled() == null)) {
                    mTemporaryUserProfile.setAutomaticStrideCalculationEnabled(enabled);
                }
            }
            break;
            case OPTION_ID_STRIDE_LENGTH_WALK: {
                // The cast requires a Double or null; unlike the height case, other Number types
                // are not accepted.
                Double stride = ((Double) to);
                if (!(stride != null ? stride.equals(mTemporaryUserProfile.getWalkingStrideLength())
                        : mTemporaryUserProfile.getWalkingStrideLength() == null)) {
                    mTemporaryUserProfile.setWalkingStrideLength(stride);
                }
            }
            break;
            case OPTION_ID_STRIDE_LENGTH_RUN: {
                Double stride = ((Double) to);
                if (!(stride != null ?
                        stride.equals(mTemporaryUserProfile.getRunningStrideLength())
                        : mTemporaryUserProfile.getRunningStrideLength() == null)) {
                    mTemporaryUserProfile.setRunningStrideLength(stride);
                }
            }
            break;
            case OPTION_ID_SAVE_PHOTO_TO_GALLERY: {
                Boolean enabled = ((Boolean) to);
                if (!(enabled != null ? enabled.equals(mTemporaryUserProfile.isSavePhotosToGalleryEnabled())
                        : mTemporaryUserProfile.isSavePhotosToGalleryEnabled() == null)) {
                    mTemporaryUserProfile.setSavePhotosToGalleryEnabled(enabled);
                }
            }
            break;
            case OPTION_ID_SLEEP_TIME_RINGTONE: {
                // A null choice counts as index 0; an index outside TITLES_LIST throws from get.
                int choiceIndex = to != null ? ((Number) to).intValue() : 0;
                String ringtone = SleepTimeAlarmReferences.TITLES_LIST.get(choiceIndex);
                // A null title is always written, and any other title only when it differs from
                // the stored ringtone.
                if (ringtone == null || !ringtone.equals(mTemporaryUserProfile.getRingtone())) {
                    mTemporaryUserProfile.setRingtone(ringtone);
                }
            }
            break;
            case OPTION_ID_SLEEP_TIME_WAKEUP_PHASE: {
                // Picker value is stored multiplied by 10
                Integer wakeUpPhase = to != null ? ((Number) to).intValue() * 10 : null;
                if (!(wakeUpPhase != null ? wakeUpPhase.equals(mTemporaryUserProfile.getWakeUpPhase())
                        : mTemporaryUserProfile.getWakeUpPhase() == null)) {
                    mTemporaryUserProfile.setWakeUpPhase(wakeUpPhase);
                }
            }
            break;
            case OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED: {
                Boolean enabled = ((Boolean) to);
                if (!(enabled != null ?
                        enabled.equals(mTemporaryUserProfile.isSnoozeEnabled())
                        : mTemporaryUserProfile.isSnoozeEnabled() == null)) {
                    mTemporaryUserProfile.setSnoozeEnabled(enabled);
                }
            }
            break;
            case OPTION_ID_SLEEP_TIME_SNOOZE_DURATION: {
                // The picker's number is stored as an integer count with no scaling, unlike the
                // wake-up phase.
                Integer duration = to != null ? ((Number) to).intValue() : null;
                if (!(duration != null ? duration.equals(mTemporaryUserProfile.getSnoozeDuration())
                        : mTemporaryUserProfile.getSnoozeDuration() == null)) {
                    mTemporaryUserProfile.setSnoozeDuration(duration);
                }
            }
            break;
            // Heart health circles on Dashboard section
            case OPTION_ID_HEARTHEALTH_CIRCLES: {
                Boolean heartHealthCirclesEnabled = ((Boolean) to);
                // A null value is always written, so the flag can be reset to unset; otherwise it
                // is written only when it differs.
                if (heartHealthCirclesEnabled == null
                        || !heartHealthCirclesEnabled.equals(mTemporaryUserProfile.isHeartHealthProgram())) {
                    mTemporaryUserProfile.setHeartHealthProgram(heartHealthCirclesEnabled);
                }
            }
            break;

            case OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED: {
                // Same nullable comparison as the other switches: a stored null and an incoming
                // false are different values.
                Boolean enabled = ((Boolean) to);
                if (!(enabled != null ?
                        enabled.equals(mTemporaryUserProfile.isVibrateEnabled())
                        : mTemporaryUserProfile.isVibrateEnabled() == null)) {
                    mTemporaryUserProfile.setVibrateEnabled(enabled);
                }
            }
            break;
        }
    }

    /**
     * Handles only the weight row; the Uri given is ignored and the weight check-in flow is
     * started with the working profile.
     */
    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri) {
        boolean result = false;
        switch (optionId) {
            case OPTION_ID_PERSONAL_WEIGHT:
                Activity activity = fragment.getActivity();
                ActivityDefinition weightDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null);
                // It returns false for any other id, and for the weight row when the activity is
                // gone or no weight definition exists.
                if (activity != null && weightDefinition != null) {
                    UserActivityResolverActivity.start(activity, weightDefinition, fragment, mTemporaryUserProfile);
                    result = true;
                }
                break;
        }
        return result;
    }
    /**
     * Brings the stride rows already on screen in line with the automatic switch, doing the same
     * enabling and overwriting that addStrideLengths does when the rows are first built.
     */
    public void updateStridesLength(SettingsFragment settingsFragment) {
        if (settingsFragment != null) {
            boolean enabled = !mTemporaryUserProfile.isAutomaticStrideCalculationEnabled(true);
            settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_RUN, enabled);
            settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_WALK, enabled);
            // The recomputed values are written to the profile first and then pushed to the rows,
            // so the rows show what was stored.
            if (!enabled) {
                mTemporaryUserProfile.setRunningStrideLength(mTemporaryUserProfile.computeApproximateRunningStrideLength());
                mTemporaryUserProfile.setWalkingStrideLength(mTemporaryUserProfile.computeApproximateWalkingStrideLength());
                settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_RUN, mTemporaryUserProfile.getRunningStrideLength());
                settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_WALK, mTemporaryUserProfile.getWalkingStrideLength());
            }
        }
    }


    /**
     * Add Step counter option into settings UI.
     *
     * @param settingsFragment Fragment instance to add options into.
     * @param googleFit        Is option should use google fit as step counter client.
     */
    public void addStepCounterOption(SettingsFragment settingsFragment, boolean googleFit) {
        // Index 0 is the pedometer and 1 is Google Fit; the selection comes from the googleFit
        // argument, not from the profile.
        CharSequence[] clientTypes = new CharSequence[]{
                mContext.getText(R.string.activity_settings_sensor_option_pedometer),
                mContext.getText(R.string.activity_settings_sensor_option_google_fit)
        };
        int selectedItem = googleFit ? 1 : 0;

        // The row can be used only while step counting is on, as read from
        // SharedPreferencesHelper.
        boolean enabled = SharedPreferencesHelper.isStepCountingEnabled();
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_STEP_COUNTER_CLIENT_TYPE, enabled,
                mContext.getText(R.string.activity_settings_step_counting_option_title), selectedItem, clientTypes);
    }

    /**
     * Handling result of the activity.
     *
     * @param activity    Activity which should handle result.
     * @param requestCode Request code, which represents request, used to start activity.
     * @param resultCode  Result code.
     * @param data        Result data, {@link Intent}.
     * @return {@link Uri} of new image, if any.
     */
    @Nullable
    public Uri onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Stays null when the result was cancelled, when nothing could be resized, or when the
        // request code is neither camera nor gallery.
        Uri newUri = null;
        // Camera codes are 0x7470 ORed with a type, so an avatar photo arrives as 0x7471, which
        // splits into kind 0x7470 and type 0x1.
        int requestKind = requestCode & ACTIVITY_REQUEST_CODE_PHOTO_KIND_MASK;
        int requestType = requestCode & ACTIVITY_REQUEST_CODE_PHOTO_TYPE_MASK;
        if ((ACTIVITY_REQUEST_CODE_PHOTO_FROM_CAMERA == requestKind)
                && (Activity.RESULT_OK == resultCode)) {
            // The Uri is set by takePhoto before the camera starts and kept through recreation by
            // saveToBundle and loadFromBundle; if it is missing, the camera result is ignored.
            if (null != mTemporaryImageUri) {
                String realPath = FileUtils.getImagePath(activity, mTemporaryImageUri);
                File file = new File(realPath);
                // The resized copy has the same file name as the original, placed in the external
                // cache dir, and replaces any earlier copy with that name.
                File externalFilesDir = activity.getExternalCacheDir();
                File resizedFile = new File(externalFilesDir, file.getName());
                // The image is scaled and cropped to 640 by 640; the last flag is true only for
                // avatar requests.
                if (mImageResizer.resizeBitmapFile(file, resizedFile, 640, 640,
                        ImageResizer.ScaleType.RESIZE_AND_CROP, requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_AVATAR)) {
                    newUri = Uri.fromFile(resizedFile);
                    // The Uri is cleared once used, so the same result cannot be handled twice.
                    mTemporaryImageUri = null;
                    // The full-size camera file is deleted unless the save-to-gallery switch is
                    // on. Images picked from the gallery are never deleted.
                    if (file != null && !mTemporaryUserProfile.isSavePhotosToGalleryEnabled(false)) {
                        file.delete();
                    }
                    //Saving into UserProfile according to passed type.
                    if (requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_AVATAR) {
                        mTemporaryUserProfile.setPictureUri(newUri);
                    } else if (requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_BACKGROUND) {
                        mTemporaryUserProfile.setBackgroundUri(newUri);
                    }
                } else {
                    // There was Unsuccessful Try to capture image using camera
                    mTemporaryImageUri = null;
                }
            }
        } else if ((ACTIVITY_REQUEST_CODE_PHOTO_FROM_GALLERY == requestKind)
                && (Activity.RESULT_OK == resultCode)) {
            // The picker's result Intent has to be present here; it is read without a null check.
            Uri galleryContentUri = data.getData();
            // A null path, from a failed query, skips the gallery branch and the method returns
            // null without a message.
            String realPath = getImagePath(activity, galleryContentUri);
            if (realPath != null) {
                File file = new File(realPath);
                File externalFilesDir = activity.getExternalCacheDir();
                File resizedFile = new File(externalFilesDir, file.getName());
                if (mImageResizer.resizeBitmapFile(file, resizedFile, 640, 640,
                        ImageResizer.ScaleType.RESIZE_AND_CROP, requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_AVATAR)) {
                    newUri = Uri.fromFile(resizedFile);
                    if (requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_AVATAR) {
                        mTemporaryUserProfile.setPictureUri(newUri);
                    } else if (requestType == ACTIVITY_REQUEST_CODE_PHOTO_TYPE_BACKGROUND) {
                        mTemporaryUserProfile.setBackgroundUri(newUri);
                    }
                } else {
                    // Unlike the camera branch, a failed resize here shows an error toast.
                    ToastUtils.makeErrorToast(activity, "Could not copy desired file!", Toast.LENGTH_LONG).show();
                }
            }
        }
        return newUri;
    }

    /**
     * Retrieving real file path based on uri, which was returned from the image gallery.
     *
     * @param activity activity instance.
     * @param uri      {@link Uri} of image.
     * @return real file path to passed uri.
     */
    private String getImagePath(Activity activity, Uri uri) {
        // Reads the MediaStore DATA column of the first row; a null cursor, a missing column or an
        // empty result ends in the catch, and null is returned.
        Cursor cursor = null;
        String realPath = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked; on an empty cursor the next read throws,
            // and the catch turns that into a null path.
            cursor.moveToFirst();
            realPath = cursor.getString(column_index);
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "Could not get picture uri path!", throwable);
        } finally {
            // The cursor is closed in finally unless it is null or already closed, whether the
            // read worked or not.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return realPath;
    }

    /**
     * Show dialog with choice between taking a photo using camera or choosing it from the gallery.
     *
     * @param activity   Activity which should be used to show dialog.
     * @param title      Dialog title.
     * @param requestKey Request type key which will be used for requesting {@link Activity} to perform operation.
     * @param onCancel   runnable which will be called if the request was cancelled.
     */
    public void showTakePhotoDialog(final Activity activity, final CharSequence title, final int requestKey,
                                    @Nullable Runnable onCancel) {
        // Item 0 is the camera and item 1 the gallery; these positions decide which case of the
        // switch below runs.
        final CharSequence takePhotoFromCameraTitle = activity.getText(R.string.activity_settings_dialog_take_photo_from_camera);
        final CharSequence takePhotoFromGalleryTitle = activity.getText(R.string.activity_settings_dialog_take_photo_from_gallery);
        CharSequence cancelTitle = activity.getText(R.string.action_cancel);
        final CharSequence[] items = {takePhotoFromCameraTitle, takePhotoFromGalleryTitle};
        new AlertDialog.Builder(activity)
                .setTitle(title).setItems(items, (dialog, item) -> {

                    Permissions permissions;
                    IfGrantedThen ifGranted;

                    switch (item) {
                        case 0:
                            // The camera asks for the SETTING_PICTURES permission preset, and the
                            // gallery asks only for external storage.
                            permissions = Permissions.Preset.SETTING_PICTURES;
                            ifGranted = () -> takePhoto(activity, title, requestKey);
                            break;

                        case 1:
                            permissions = Permissions.Preset.EXTERNAL_STORAGE;
                            ifGranted = () -> chooseFromGallery(activity, title, requestKey);
                            break;

                        // With two items this branch handles any other index by closing the dialog
                        // and reporting a cancel.
                        default:
                            dialog.dismiss();
                            cancelRequest(onCancel);
                            return;
                    }

                    // The capture or pick starts only after the permissions are granted; on
                    // refusal nothing happens and onCancel is not called.
                    PermissionsHandler
                            .withContextOf(activity)
                            .tryToObtain(permissions, ifGranted, IfNotGrantedThen.DO_NOTHING);
                })
                .setNegativeButton(cancelTitle, (dialog, which) -> cancelRequest(onCancel))
                .setOnCancelListener(dialog -> cancelRequest(onCancel))
                .show();
    }

    /**
     * Lets each of the three cancel paths pass a null callback.
     */
    private void cancelRequest(Runnable onCancel) {
        if (onCancel != null) {
            onCancel.run();
        }
    }

    /**
     * The same dialog with no cancel callback.
     */
    public void showTakePhotoDialog(final Activity activity, final CharSequence title, final int requestKey) {
        showTakePhotoDialog(activity, title, requestKey, null);
    }

    /**
     * Show dialog with just a photo camera, to get picture from camera
     * and set it as a avatar to {@link UserProfile}.
     */
    private void takePhoto(Activity activity, CharSequence title, int requestKey) {
        // The photo goes into the shared public Pictures folder, named with the yyyyMMdd_HHmmss
        // pattern plus ".jpg".
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        File imageFile = new File(storageDir, simpleDateFormat.format(new Date()) + ".jpg");
        // The FileProvider authority is the app's package name, so a provider with that authority
        // has to be declared, or getUriForFile throws.
        mTemporaryImageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(), imageFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        setupUriPermissionForCamera(takePictureIntent, activity, mTemporaryImageUri);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTemporaryImageUri);
        // The type is the low four bits of requestKey; for a background photo the code is 0x7470 |
        // 0x2 = 0x7472.
        activity.startActivityForResult(Intent.createChooser(takePictureIntent, title),
                ACTIVITY_REQUEST_CODE_PHOTO_FROM_CAMERA |
                        (requestKey & ACTIVITY_REQUEST_CODE_PHOTO_TYPE_MASK));
    }

    /**
     * Setup permissions for camera.
     *
     * @param takePictureIntent intent instance.
     * @param activity          activity instance.
     * @param uriToGetAccess    uri, which app will have access to write.
     */
    private void setupUriPermissionForCamera(Intent takePictureIntent, Activity activity, Uri uriToGetAccess) {
        // From Lollipop on, only the read flag is put on the intent; on older versions every
        // activity that can handle the capture gets read and write grants for the Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, uriToGetAccess, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Show dialog with image gallery to get picture and set it
     * as a avatar to {@link UserProfile}.
     */
    private void chooseFromGallery(Activity activity, CharSequence title, int requestKey) {
        // The request code is built the same way as for the camera, with 0x6470 as the kind.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pickIntent, title),
                ACTIVITY_REQUEST_CODE_PHOTO_FROM_GALLERY |
                        (requestKey & ACTIVITY_REQUEST_CODE_PHOTO_TYPE_MASK));
    }

    /**
     * A null bundle sets both fields to null, so the add methods, which dereference the profile,
     * need a later setUserProfile call before they run.
     */
    public void loadFromBundle(Bundle savedInstanceState) {
        mTemporaryImageUri = (savedInstanceState == null) ? null :
                (Uri) savedInstanceState.getParcelable(SAVED_INSTANCE_TEMPORARY_IMAGE_URI);
        mTemporaryUserProfile = (savedInstanceState == null) ? null :
                (UserProfile) savedInstanceState.getParcelable(SAVED_INSTANCE_USER_PROFILE);
    }

    /**
     * Null fields are left out, and loadFromBundle reads a missing key back as null.
     */
    public void saveToBundle(Bundle outState) {
        if (mTemporaryUserProfile != null) {
            // Save current state of user profile
            outState.putParcelable(SAVED_INSTANCE_USER_PROFILE, mTemporaryUserProfile);
        }
        if (mTemporaryImageUri != null) {
            // Save current image which was just taken.
            outState.putParcelable(SAVED_INSTANCE_TEMPORARY_IMAGE_URI, mTemporaryImageUri);
        }
    }

    //endregion

    //region Inner classes
    private boolean mInEMailChange = false;

    /**
     * Asynchronous task which will be responsible for only e-mail update.
     */
    private final class ForcedUpdateUserProfileTask extends AsyncTask<Void, Void, Object> {
        //region Fields
        private final WeakReference<Activity> mWeakActivity;
        /**
         * The upload is skipped when the session is null.
         */
        private final Session mSession;
        private final UserProfile mUserProfile;
        private final ProgressDialog mProgressDialog;
        /**
         * The fragment and the dialog are held strongly, while the activity is held only weakly.
         */
        private final OptionsFragment mFragment;
        private final int mOptionId;
        //endregion

        /**
         * Initialization constructor.
         *
         * @param activity       {@link Activity} which might be used as a {@link Context} instance for {@link ToastUtils#makeErrorToast(android.content.Context, CharSequence, int)}.
         * @param session        {@link com.tellalio.android.argus.api.model.Session} which should be used as client's credentials.
         * @param userProfile    {@link com.tellalio.android.argus.api.model.UserProfile} which should be affected.
         * @param progressDialog {@link android.app.ProgressDialog} which might be dismissed while
         *                       {@link android.os.AsyncTask#onPostExecute(Object)} is called.
         * @param fragment       {@link OptionsFragment} which should be used to update UI.
         * @param optionId       Id of the option which should be updated.
         */
        private ForcedUpdateUserProfileTask(Activity activity, Session session, UserProfile userProfile,
                                            ProgressDialog progressDialog, OptionsFragment fragment, int optionId) {
            // The weak reference keeps the task from holding on to the activity; onPostExecute
            // uses it only for the error toast.
            mWeakActivity = new WeakReference<Activity>(activity);
            mSession = session;
            mUserProfile = userProfile;
            mProgressDialog = progressDialog;
            mFragment = fragment;
            mOptionId = optionId;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The result is the new profile on success, the Throwable on failure, or null when
            // there is no session or the upload returns nothing.
            Object rv = null;
            if (mSession != null) {
                try {
                    UserProfile newUserProfile =
                            UserProfileSyncService.forcedUploadOfUserProfile(mUserProfile);
                    if (newUserProfile != null) {
                        // The uploaded profile becomes the logged-in profile on the background
                        // thread, before onPostExecute runs.
                        UserProfileManager.setLoggedUserProfile(newUserProfile);
                        rv = newUserProfile;
                    }
                } catch (Throwable t) {
                    rv = t;
                }
            }
            return rv;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Dismissal failures are ignored, since the dialog may already be gone together with
            // its activity.
            if (mProgressDialog != null) {
                try {
                    mProgressDialog.dismiss();
                } catch (Throwable e) {
                    //do nothing because it was dismissed
                }
            }
            // On success the server's profile becomes the new baseline, and both the working copy
            // and the row take the server's email.
            if (result instanceof UserProfile) {
                UserProfile userProfile = (UserProfile) result;
                mDefaultUserProfile = userProfile;
                mTemporaryUserProfile.setEmail(userProfile.getEmail());
                mFragment.setOptionValue(mOptionId, userProfile.getEmail());
            } else {
                // On failure the working email and the row go back to the baseline email, when
                // there is one.
                if (mDefaultUserProfile != null) {
                    mTemporaryUserProfile.setEmail(mDefaultUserProfile.getEmail());
                    mFragment.setOptionValue(mOptionId, mDefaultUserProfile.getEmail());
                }
                Activity activity = mWeakActivity.get();
                if (activity != null) {
                    // The toast shows the exception message, or "Unknown error" when no exception
                    // was thrown, which is the no-session case.
                    String errorMessage = result instanceof Throwable ? ((Throwable) result).getMessage()
                            : "Unknown error";
                    ToastUtils.makeErrorToast(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Marks the ringtone whose title matches the stored one, ignoring case; no match, or no stored
     * ringtone, leaves index 0.
     */
    public void addRingtone(SettingsFragment settingsFragment) {
        int selectedItem = 0;
        String currentRingtone = mTemporaryUserProfile.getRingtone() == null ? "" :
                mTemporaryUserProfile.getRingtone();
        List<String> ringtones = SleepTimeAlarmReferences.TITLES_LIST;
        List<CharSequence> options = new ArrayList<>(ringtones.size());
        int i = 0;
        for (String ringtone : ringtones) {
            options.add(ringtone);
            // If several titles match, the last one is selected, since later matches overwrite
            // selectedItem.
            if (ringtone.equalsIgnoreCase(currentRingtone)) {
                selectedItem = i;
            }
            i++;
        }
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_SLEEP_TIME_RINGTONE,
                true, mContext.getText(R.string.activity_settings_option_ringtone_title),
                selectedItem, options);
    }

    public void addWakeUpPhase(SettingsFragment settingsFragment) {
        // With no stored value 30 is used, so the picker starts at 3.0; the range 0 to 3 is shown
        // as 0 to 30 by WakeUpPhaseFormatter.
        Double wakeUpPhase = mTemporaryUserProfile.getWakeUpPhase() == null ? 30.0 :
                mTemporaryUserProfile.getWakeUpPhase().doubleValue();
        wakeUpPhase = wakeUpPhase / 10.0;
        UnitsType unitsType = mTemporaryUserProfile.getUnitsOrDefault();
        CharSequence minorSuffix = "";
        NumberPicker.Formatter formatter = new WakeUpPhaseFormatter();
        int minorRange = 0;
        // Here the formatter is passed in the slot before the final null, where the height row
        // puts its formatter last.
        settingsFragment.addOptionWithNumberValue(OPTION_ID_SLEEP_TIME_WAKEUP_PHASE, true,
                mContext.getText(R.string.settings_wakePhase_title),
                wakeUpPhase, 0.0, 0.0, 3.0,
                minorRange, minorSuffix, ConvertersUtils.getSleepTimeConverter(unitsType), formatter, null);
    }

    public void addDurationPhase(SettingsFragment settingsFragment) {
        // A snooze of 10 is used when none is stored; the picker runs from 1 to 60 with no
        // scaling.
        int duration = mTemporaryUserProfile.getSnoozeDuration(10);
        UnitsType unitsType = mTemporaryUserProfile.getUnitsOrDefault();
        CharSequence minorSuffix = "";
        int minorRange = 0;
        settingsFragment.addOptionWithNumberValue(OPTION_ID_SLEEP_TIME_SNOOZE_DURATION, true,
                mContext.getText(R.string.settings_alarmSnooze_duration),
                (double) duration, 1.0, 1.0, 60.0, minorRange, minorSuffix,
                ConvertersUtils.getSleepTimeConverter(unitsType), null, null);
    }

    public void addVibrateValue(SettingsFragment settingsFragment) {
        // The switch treats a missing vibrate value as off.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED, true,
                mContext.getText(R.string.activity_settings_option_vibration_title),
                mTemporaryUserProfile.isVibrateEnabled() == null ? false :
                        mTemporaryUserProfile.isVibrateEnabled());
    }

    public void addSnoozeValue(SettingsFragment settingsFragment) {
        // A missing snooze value is shown as on, unlike the vibrate and heart health switches.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED, true,
                mContext.getText(R.string.activity_settings_option_snooze_enabled_title),
                mTemporaryUserProfile.isSnoozeEnabled() == null ? true :
                        mTemporaryUserProfile.isSnoozeEnabled());
    }

    /**
     * Add option to settings UI, which is responsible for displaying heart health circles in Dashboard section
     *
     * @param settingsFragment Fragment which should be updated.
     */
    public void addHeartHealthCircles(SettingsFragment settingsFragment) {
        // The switch shows the profile's heart health flag, which a change writes; off when unset.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_HEARTHEALTH_CIRCLES, true,
                mContext.getText(R.string.activity_settings_option_hearthealth_cirlces_title),
                mTemporaryUserProfile.isHeartHealthProgram() == null ? false :
                        mTemporaryUserProfile.isHeartHealthProgram());
    }

    /**
     * Add option to settings UI, which is responsible for step counting.
     *
     * @param settingsFragment        Fragment which should be updated.
     * @param beforeOptionCheckedListener listener notified before the option is checked.
     */
    public void addStepCounting(SettingsFragment settingsFragment, @Nullable BeforeOptionCheckedListener beforeOptionCheckedListener) {
        // Read from SharedPreferencesHelper, not from the profile; onOptionValueChanged has no
        // case for this id, so the listener passed to the fragment is how the caller reacts to the
        // switch.
        boolean stepCountingEnabled = SharedPreferencesHelper.isStepCountingEnabled();
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STEP_COUNTING, true,
                mContext.getString(R.string.activity_settings_step_counting), stepCountingEnabled, beforeOptionCheckedListener);
    }

    /**
     * Add option to settings UI, which is responsible for step counting notification.
     *
     * @param settingsFragment        Fragment which should be updated.
     * @param beforeOptionCheckedListener listener notified before the option is checked.
     */
    public void addShowStepCountingNotification(SettingsFragment settingsFragment, @Nullable BeforeOptionCheckedListener beforeOptionCheckedListener) {
        // Also read from SharedPreferencesHelper; onOptionValueChanged has no case for this id
        // either.
        boolean stepCountingNotificaitonVisible = SharedPreferencesHelper.isStepCountingNotificationEnabled();
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STEP_COUNTING_NOTIFICATION, true,
                mContext.getString(R.string.activity_settings_step_counting_notification), stepCountingNotificaitonVisible, beforeOptionCheckedListener);
    }


    /**
     * Simple number formatter with number no decimal fraction suffix.
     */
    private static class SingleDigitNumberFormatter implements NumberPicker.Formatter {

        @Override
        public String format(int value) {
            // Prints the plain integer; String.format uses the default locale, so the digits
            // follow it.
            return String.format("%d", value);
        }
    }

    /**
     * Number formatter which shows the picker value multiplied by 10.
     */
    private static class WakeUpPhaseFormatter implements NumberPicker.Formatter {

        @Override
        public String format(int value) {
            // For example, picker value 2 is shown as "20", the stored wake-up phase that
            // onOptionValueChanged writes for that value.
            return String.format("%d", value * 10);
        }
    }
    //endregion

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The server-side profile, replaced by each accepted email change. Until it is set, the
        // email change, the rollback and the gallery deletion check have no baseline.
        mDefaultUserProfile = userProfile;
    }

}
