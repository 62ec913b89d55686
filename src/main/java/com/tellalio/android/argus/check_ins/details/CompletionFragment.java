/*
 * Runs the final screen of a check-in, where the user attaches a photo, sets privacy, tags, tagged
 * friends, a place and a note before accepting. Every edit is written into one shared
 * CheckInSocialDataBundle, which onCreate restores from saved state or from the arguments, and
 * which the accept button hands to the host activity's listener. onCreate resolves the section
 * descriptor from the check-in type, and onCreateView uses that descriptor to show or hide each
 * section. Photos go from a chooser dialog through a permission check to the camera or gallery,
 * then to onActivityResult, which resizes the image into the cache dir and displays it at the root
 * view's width. The toolbar title and note field are filled only once the user profile arrives in
 * onRetrieved.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.sections.LocationPresenter;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.check_ins.gps.PickPlaceActivity;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ImageResizer;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import hell.views.Checkable;
import hell.views.OnCheckedChangeListener;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class CompletionFragment extends Fragment implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment, UserProfileRetriever.UserRetrieveListener {
    /**
     * Callback the host activity implements to receive the finished bundle; onAttach keeps a
     * reference only if the activity implements it.
     */
    public interface CompletionFragmentResultListener{
        void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialDataBundle);
    }

    private static final String LOG_TAG = CompletionFragment.class.getSimpleName();
    public static final String TAG = LOG_TAG;

    /**
     * The same three keys are used in the arguments and in the saved-state bundle, so onCreate can
     * read from either one unchanged.
     */
    private static final String CHECKIN_SOCIAL_DATA_KEY = "CHECKIN_SOCIAL_DATA_KEY";
    private static final String CHECKIN_TYPE_KEY = "CHECKIN_TYPE_KEY";
    private static final String CHECKIN_SUBTYPE_KEY = "CHECKIN_SUBTYPE_KEY";

    /**
     * Request codes for the photo choosers; onActivityResult compares them against the request
     * code after masking it to 16 bits, and both values fit in that range.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 5254;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 5255;
    /**
     * Saved-state key for the pending camera output URI, so the URI survives if the fragment is
     * recreated while the camera app is open.
     */
    private static final String STATE_PARAM_TEMPORARY_IMAGE_URI = "TEMPORARY URI";

    /**
     * Builds camera file names such as "yyyyMMdd_HHmmss.jpg", which are 15 characters before the
     * extension and sort in capture order.
     */
    private static final SimpleDateFormat TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private final DynamicDistanceFormatter dynamicDistanceFormatter;
    private final DurationFormatter durationFormatter;

    private ViewSwitcher userPhotoAndTakePhotoSwitcher;
    private ImageView photoTakenByUser;
    private XMLTypefaceToggleButton publicSettingButton;
    private XMLTypefaceToggleButton privateSettingButton;
    /**
     * Set just before the camera is launched and cleared once its result is handled or the photo
     * is discarded.
     */
    private Uri photoTakenByUserTemporaryUri;
    private ImageViewTarget userPhotoViewTarget;
    private CheckInSocialDataBundle mCheckInSocialDataBundle;
    private ViewGroup rootView;
    // Last known root view width, kept between gallery image setups.
    float rootViewWidth;
    private CheckInFragmentsDescriptor mDetailDescriptor;
    private TagPresenter mTagPresenter;
    private FlowLayout mTagFlowLayout;
    private LocationPresenter mLocationPresenter;
    private ViewSwitcher mTagViewSwitcher;
    /**
     * Child indexes inside mTagViewSwitcher, looked up in initTagging rather than assumed, for the
     * caption view and the flow of tag chips.
     */
    private int tagCaptionViewPosition;
    private int tagFlowViewPosition;
    private TextView tagFriendsTextView;
    private TextView tagLocationTextView;
    private ImageResizer mImageResizer;
    @Nullable
    private UserProfile mUserProfile;
    @Nullable
    private CompletionFragmentResultListener completionFragmentResultListener;

    @Nullable
    private String checkInType;

    @Nullable
    private String checkInSubType;

    /**
     * No-arg constructor, which lets the framework recreate the fragment; the formatters built
     * here are configured later in onCreate.
     */
    public CompletionFragment(){
        mImageResizer = new ImageResizer();
        dynamicDistanceFormatter = new DynamicDistanceFormatter();
        durationFormatter = new DurationFormatter();
    }

    /**
     * Packs the bundle, type and subtype into the arguments, which onCreate reads back when there
     * is no saved state.
     */
    public static CompletionFragment newInstance(CheckInSocialDataBundle checkInSocialDataBundle, String type, String subtype){
        final Bundle arguments = new Bundle();
        final CompletionFragment completionFragment = new CompletionFragment();

        arguments.putString(CHECKIN_TYPE_KEY, type);
        arguments.putString(CHECKIN_SUBTYPE_KEY, subtype);
        arguments.putParcelable(CHECKIN_SOCIAL_DATA_KEY, checkInSocialDataBundle);
        completionFragment.setArguments(arguments);

        return completionFragment;
    }

    //This method extracts the absolute file path for a given imageUri.
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Queries only the DATA column and returns the first row's value; the finally block closes
        // the cursor even when getColumnIndexOrThrow throws because the column is missing.
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Builds a timestamped jpg path in the public Pictures dir and passes it as EXTRA_OUTPUT, so
     * the camera writes the full image there instead of returning it in the result intent.
     */
    private void takePhoto() {
        final File photosDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File photo = new File(photosDir, TIMESTAMP_DATE_FORMAT.format(new Date()) + ".jpg");
        // Stored before launching because handleActivityResultImageCapture locates the captured
        // file through this field alone.
        photoTakenByUserTemporaryUri = Uri.fromFile(photo);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTakenByUserTemporaryUri);

        final FragmentActivity activity = getActivity();
        // The chooser is started only if the activity is still alive and some app can handle the
        // capture intent; otherwise nothing opens, but the temporary URI stays set.
        if (ContextUtils.isNotFinishing(activity)) {
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                Intent chooser = Intent.createChooser(takePictureIntent, getString(R.string.take_photo_with_caption));
                startActivityForResult(chooser, REQUEST_IMAGE_CAPTURE);
            }
        }
    }



    /**
     * Opens a picker over external image media; the chosen content URI comes back in
     * onActivityResult under REQUEST_IMAGE_FROM_GALLERY.
     */
    private void chooseFromGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(
                intent, getString(R.string.activity_settings_dialog_take_photo_from_gallery)),
                REQUEST_IMAGE_FROM_GALLERY);
    }

    /**
     * Shows a two-item list: index 0 asks for the picture permission preset and then calls
     * takePhoto, and index 1 asks for the external storage preset and then calls
     * chooseFromGallery. A denied permission does nothing. The negative button and back-cancel
     * both run onCancel, if one was given.
     */
    public void showTakePhotoDialog(final CharSequence title, @Nullable final Runnable onCancel) {
        final CharSequence from_camera = getText(R.string.activity_settings_dialog_take_photo_from_camera);
        final CharSequence from_gallery = getText(R.string.activity_settings_dialog_take_photo_from_gallery);

        final CharSequence cancel = getText(R.string.action_cancel);
        final CharSequence[] items = { from_camera, from_gallery };

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setItems(items, (dialog, item) -> {
                        Permissions permissions;
                        IfGrantedThen ifGranted;
                        switch (item) {
                            case 0:
                                permissions = Permissions.Preset.SETTING_PICTURES;
                                ifGranted = () -> takePhoto();
                                break;
                            case 1:
                                permissions = Permissions.Preset.EXTERNAL_STORAGE;
                                ifGranted = () -> chooseFromGallery();
                                break;
                            // With only two items this branch is reached only by an unexpected
                            // index, which is treated like a cancel.
                            default:
                                dialog.dismiss();
                                cancelRequest(onCancel);
                                return;
                        }

                        PermissionsHandler
                                .withContextOf(getActivity())
                                .tryToObtain(permissions, ifGranted, IfNotGrantedThen.DO_NOTHING);
                    }).setNegativeButton(cancel, (dialog, which) -> cancelRequest(onCancel))
                  .setOnCancelListener(dialog -> cancelRequest(onCancel));
        builder.show();
    }

    /**
     * onCancel may be null, as it is when startTakingPhoto opens the dialog.
     */
    private void cancelRequest(Runnable onCancel) {
        if (onCancel != null) {
            onCancel.run();
        }
    }

    /**
     * Tapping the photo area first asks for the picture permission preset and only then shows the
     * source dialog, which asks again for the chosen source's preset.
     */
    private final View.OnClickListener startTakingPhoto = v -> PermissionsHandler.withContextOf(this)
                .tryToObtain(Permissions.Preset.SETTING_PICTURES, () -> showTakePhotoDialog("Add picture", null),
                                IfNotGrantedThen.DO_NOTHING);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
        dynamicDistanceFormatter.setIncludeUnits(true);
        dynamicDistanceFormatter.setRelativeUnitsHeight(1f);
        mLocationPresenter = new LocationPresenter(getActivity());
        durationFormatter.setAlwaysFull(true);

        Bundle from = getArguments();
        // Saved state is used when present because it holds the user's edits since creation, while
        // the arguments hold only the initial bundle.
        if (savedInstanceState != null){
            from = savedInstanceState;
        }
        mCheckInSocialDataBundle = from.getParcelable(CHECKIN_SOCIAL_DATA_KEY);
        // The arguments never contain this key, so on first creation the temporary URI is null.
        photoTakenByUserTemporaryUri = from.getParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI);
        checkInSubType = from.getString(CHECKIN_SUBTYPE_KEY);
        checkInType = from.getString(CHECKIN_TYPE_KEY);
        mDetailDescriptor = getDetailDescriptor();

        mTagPresenter = new TagPresenter(getActivity());
        final int tagTextColor = ContextCompat.getColor(getActivity(), mDetailDescriptor.getTagTextColorId());
        final int tagOvalAndTagColor = ContextCompat.getColor(getActivity(), mDetailDescriptor.getOvalAndTagColorId());
        mTagPresenter.setTagTextColor(tagTextColor);
        mTagPresenter.setTagOvalAndIconColor(tagOvalAndTagColor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CompletionFragmentResultListener){
            completionFragmentResultListener = (CompletionFragmentResultListener)activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the accept button does nothing once the activity is gone, instead of calling
        // a detached host.
        completionFragmentResultListener = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            // Keeps the low 16 bits of the request code, for example 0x00011486 & 0xFFFF = 0x1486
            // = 5254, which matches REQUEST_IMAGE_CAPTURE.
            int requestCodeMasked = requestCode & 0xFFFF;
            switch (requestCodeMasked) {
                case REQUEST_IMAGE_CAPTURE:
                    handleActivityResultImageCapture();
                    break;
                case REQUEST_IMAGE_FROM_GALLERY:
                    if (data != null && data.getData() != null){
                            Uri selectedImageUri = data.getData();
                            // Resolves the picked content URI to a file path; with no path, the
                            // pick is ignored.
                            String filePath = FileUtils.getImagePath(getActivity(),selectedImageUri);
                            if (filePath!=null){
                                File sourceFile = new File(filePath);

                                final File cacheDir = getActivity().getCacheDir();
                                // The resized copy lives in the cache dir under the source's file
                                // name, so picking another file with the same name overwrites the
                                // earlier copy. The gallery original is never modified.
                                File destFile = new File(cacheDir, sourceFile.getName());
                                // Cropped to fill 640x640; the bundle is updated only on success,
                                // so a failed resize keeps the previous image.
                                if (mImageResizer.resizeBitmapFile(sourceFile, destFile, 640, 640, ImageResizer.ScaleType.RESIZE_AND_CROP, false)) {
                                    mCheckInSocialDataBundle.setImageUri(Uri.fromFile(destFile));
                                    final Uri imageUri = Uri.fromFile(destFile);
                                    setupImageViewUsingGallery(imageUri);
                                }
                            }
                    }
                    break;
                // Results with request codes 1 and 1234 carry a tagged place and a list of tagged
                // users respectively.
                case 1:
                    handleLocationTagged(data);
                    break;
                case 1234:
                    handleActivityResultFriendFinder(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the place under "TAGGED_LOCATION_KEY"; anything that is not a TaggablePlace is
     * ignored. Only the name and location are copied into a new Place, which replaces the bundle's
     * place and updates the caption.
     */
    private void handleLocationTagged(Intent data) {
        final Parcelable retrieveResult = data.getExtras().getParcelable("TAGGED_LOCATION_KEY");
        if (retrieveResult instanceof TaggablePlace){
            final TaggablePlace place = (TaggablePlace)retrieveResult;
            final Place azPlace = new Place(place.getName(), place.getLocation());
            mCheckInSocialDataBundle.setPlace(azPlace);
            mLocationPresenter.setTagText(tagLocationTextView, azPlace.getName());
        }
    }

    /**
     * Converts the stored file URI to a File, resizes it to fit within 640x640 into the cache dir,
     * and points the bundle at that copy if the resize succeeds. Skipped when the activity is
     * finishing or no capture is pending.
     */
    private void handleActivityResultImageCapture()
    {
        final FragmentActivity activity = getActivity();

        if (ContextUtils.isNotFinishing(activity) && photoTakenByUserTemporaryUri != null) {

            File originalFile = new File(URI.create(photoTakenByUserTemporaryUri.toString()));
            final File cacheDir = activity.getCacheDir();
            File filteredFile = new File(cacheDir, originalFile.getName());

            ImageResizer imageResizer = new ImageResizer();

            // Uses RESIZE_AND_FIT here, unlike the gallery path's RESIZE_AND_CROP, so camera
            // photos keep their full frame.
            boolean ok = imageResizer.resizeBitmapFile(originalFile, filteredFile, 640, 640, ImageResizer.ScaleType.RESIZE_AND_FIT, false, true);

            if (ok) {
                mCheckInSocialDataBundle.setImageUri(Uri.fromFile(filteredFile));
            }

            // Cleared whether or not the resize worked, so a repeated result for the same capture
            // is ignored.
            photoTakenByUserTemporaryUri = null;

            // if save photos to gallery option isn't selected, remove it from it.
            if (mUserProfile != null && !mUserProfile.isSavePhotosToGalleryEnabled(false)){
                // The original is deleted only when the profile has loaded and saving to the
                // gallery is off; before the profile arrives, the original is always kept.
                originalFile.delete();
            }

            // Runs even after a failed resize, and then shows whatever image the bundle already
            // had.
            setupImageViewFromImageUri();
        }
    }

    /**
     * Replaces the tagged users with the list under "TAGGED_USERS_KEY" and refreshes the caption;
     * a missing list leaves both unchanged.
     */
    private void handleActivityResultFriendFinder(Intent data) {
        // handle activity result.
        final ArrayList<UserPointer> userPointers = data.getExtras().getParcelableArrayList("TAGGED_USERS_KEY");
        if (userPointers != null){
            mCheckInSocialDataBundle.setTaggedUsers(userPointers);
            tagFriendsTextView.setText(getFriendsTagText(userPointers));
        }
    }

    /**
     * Builds the friends caption: one user gives the "with" prefix plus the name in bold; three
     * users give the prefix plus the multiple-friends format filled with 3, in bold; a null or
     * empty list gives the plain tag-friends caption.
     */
    private CharSequence getFriendsTagText(@Nullable ArrayList<UserPointer> userPointers){
        final CharSequence tagCaption;
        if (userPointers != null && !userPointers.isEmpty()) {
            // check how much users is in.
            final CharSequence with = getString(R.string.completion_fragment_with);
            if (userPointers.size() == 1){
                final CharSequence userNameStyled = TextUtils.bold(userPointers.get(0).getPointerName());
                tagCaption = android.text.TextUtils.concat(with, userNameStyled);
            } else {
                final CharSequence usersAsStringMessage = String.format(getString(R.string.completion_fragment_multiple_friends_format), userPointers.size());
                final CharSequence usersCountStyled = TextUtils.bold(usersAsStringMessage);
                tagCaption = android.text.TextUtils.concat(with, usersCountStyled);
            }
        } else {
            tagCaption = getString(R.string.tag_friends_caption);
        }
        return tagCaption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.completion_activity_layout, container, false);

        photoTakenByUser = (ImageView) rootView.findViewById(R.id.completion_fragment_update_photo);
        privateSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_private);
        publicSettingButton = (XMLTypefaceToggleButton) rootView.findViewById(R.id.completion_fragment_private_settings_public);
        userPhotoAndTakePhotoSwitcher = (ViewSwitcher) rootView.findViewById(R.id.completion_activity_viewswitcher);
        // Child 0 is the add-photo placeholder; child 1, selected once an image exists, shows the
        // photo.
        userPhotoAndTakePhotoSwitcher.setDisplayedChild(0);
        userPhotoViewTarget = new ImageViewTarget(photoTakenByUser);
        photoTakenByUser.setOnClickListener(startTakingPhoto);

        final ActivityDefinition activityDefinition = getActivityDefinition();

        @ColorInt int toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        @ColorInt int statusBarColor = DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition);

        // If the color is too bright use icon color with darker rate.
        if (ColorUtils.isBrightColor(toolbarColor)) {
            // The icon color replaces a bright toolbar color, and the status bar uses that color
            // darkened by ColorUtils with a factor of 0.2.
            toolbarColor = activityDefinition.getIconColor();
            statusBarColor = ColorUtils.darkerColor(toolbarColor, 0.2f);
        }

        final TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(container.getContext());
        initAddPhoto();
        initAcceptButton();
        initClearButton();
        initToolbar(toolbarColor);
        initPrivateButtons(tintDrawableHelper, toolbarColor);
        initTagging();
        initTagFriends();
        initLocationTagging();
        setupImageViewFromImageUri();
        // Passing null makes it load the bundle's own image URI, if there is one.
        setupImageViewUsingGallery(null);

        ColorUtils.setStatusBarColor(getActivity(), statusBarColor);

        return rootView;
    }

    @NonNull
    private CheckInFragmentsDescriptor getDetailDescriptor() {
        ActivityDefinition activityDefinition = getActivityDefinition();

        CheckInFragmentsDescriptor checkInFragmentsDescriptor = DetailDescriptorResolver.getInstance().get("AZAggSportCheckIn");

        if (activityDefinition != null) {
            checkInFragmentsDescriptor = DetailDescriptorResolver.getInstance().get(activityDefinition.getDetailsLayout());
        }

        return checkInFragmentsDescriptor;
    }

    /**
     * Keeps the public and private toggles mutually exclusive: each listener sets the other toggle
     * to the opposite state and writes the matching privacy. Tapping public, for example, unchecks
     * private and stores PUBLIC; if private's listener then fires with false, it re-checks public
     * and also stores PUBLIC, so the chain agrees.
     */
    private void initPrivateButtons(TintDrawableHelper tintDrawableHelper, @ColorInt int toolbarColor) {
        final View privatePublicButtonBar = rootView.findViewById(R.id.completion_fragment_buttons);

        // Set background for buttons and text colors for text
        privatePublicButtonBar.setBackgroundColor(toolbarColor);

        final ColorStateList colorStateList = tintDrawableHelper.getDefaultColorStateList(
                toolbarColor,
                ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color),
                toolbarColor);

        // Any stored privacy value other than PRIVATE's is shown as public.
        final boolean currentPrivacyIsPrivate =
                mCheckInSocialDataBundle.getPrivacy() == Privacy.PRIVATE.getIntValue();

        privateSettingButton.setChecked(currentPrivacyIsPrivate);
        publicSettingButton.setChecked(!currentPrivacyIsPrivate);

        publicSettingButton.setTextColor(colorStateList);
        privateSettingButton.setTextColor(colorStateList);

        publicSettingButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(final Checkable buttonView, final boolean isChecked) {
                privateSettingButton.setChecked(!isChecked);

                final int privacy = isChecked ? Privacy.PUBLIC.getIntValue() : Privacy.PRIVATE.getIntValue();

                mCheckInSocialDataBundle.setPrivacy(privacy);
            }
        });
        privateSettingButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(final Checkable buttonView, final boolean isChecked) {
                publicSettingButton.setChecked(!isChecked);

                final int privacy = isChecked ? Privacy.PRIVATE.getIntValue() : Privacy.PUBLIC.getIntValue();

                mCheckInSocialDataBundle.setPrivacy(privacy);
            }
        });
    }

    private void initAddPhoto() {
        final View addPhoto = rootView.findViewById(R.id.completion_fragment_add_photo);
        addPhoto.setOnClickListener(startTakingPhoto);
    }

    @Nullable
    private ActivityDefinition getActivityDefinition() {
        return ActivityDefinitionsProvider.getInstance().getActivityForType(checkInType, checkInSubType);
    }

    /**
     * Builds the toolbar title from the definition's title, lowercased and then capitalised, so
     * "RUNNING" becomes "Running". When the host has a check-in, it appends a space, the bold
     * distance, an infix string and the bold duration, but only if both formatted values are
     * non-null. The host must be a CompletionActivity for the cast to work.
     */
    private CharSequence getTitle() {
        final CompletionActivity activity = (CompletionActivity)getActivity();
        final ICheckIn checkIn = activity.getCheckIn();
        final ActivityDefinition activityDefinition = getActivityDefinition();

        String title = "";
        if (activityDefinition != null) {
            title = activityDefinition.getTitle();
        }

        CharSequence activityDefinitionTitle = TextUtils.capitalise(title.toLowerCase());

        if (checkIn != null){
            // calculate data.
            final UnitsType unitsType = mUserProfile != null ? mUserProfile.getUnitsOrDefault() : UnitsType.DEFAULT;
            dynamicDistanceFormatter.setUnitsType(unitsType);
            CharSequence duration = durationFormatter.format(checkIn.getActiveDuration());
            CharSequence distance = dynamicDistanceFormatter.format(checkIn.getDistance());
            if (duration != null && distance != null) {
                activityDefinitionTitle = android.text.TextUtils.concat(
                        activityDefinitionTitle, " ",
                        TextUtils.bold(distance), getString(R.string.completion_activity_title_infix), TextUtils.bold(duration)
                );
            }
        }

        return activityDefinitionTitle;
    }

    private void initToolbar(@ColorInt int backgroundColor){
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back navigation runs only while the fragment is attached and the activity is not
        // finishing.
        toolbar.setNavigationOnClickListener(v ->{
            if (ContextUtils.isAttachedToNotFinishing(this)) {
                getActivity().onBackPressed();
            }
        });

        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(getActivity(), R.color.default_toolbar_font_color));
    }

    private void initAcceptButton(){
        final View acceptButton = rootView.findViewById(R.id.toolbar_accept_button);
        // Hands over the live bundle with all edits; with no listener attached, the tap does
        // nothing.
        acceptButton.setOnClickListener(v -> {
            if (completionFragmentResultListener != null){
                completionFragmentResultListener.onCompletionFragmentSuccess(mCheckInSocialDataBundle);
            }
        });
    }

    private void initClearButton() {
        final View clearButton = rootView.findViewById(R.id.completion_fragment_clear_photo);
        clearButton.setOnClickListener(v -> {
            createDiscardPhotoDialog().show();
        });
    }

    /**
     * Called from onRetrieved, so the note field is filled only after the profile arrives. The
     * text is set before the watcher is added, which keeps the initial fill from being written
     * back, and the cursor is placed at the end of the existing note.
     */
    private void initNoteEditText() {
        final EditText noteEditText = (EditText) rootView.findViewById(R.id.completion_fragment_note);
        noteEditText.setText(mCheckInSocialDataBundle.getNote());
        noteEditText.setSelection(noteEditText.getText().length());
        noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCheckInSocialDataBundle.setNote(s.toString());
            }
        });
        //sets different hint depending from user having firstName info
        if (mUserProfile != null && mUserProfile.getFirstName().trim().length() > 0) {
            final String whoAre = getString(R.string.completion_activity_hint_name_pattern, mUserProfile != null ? mUserProfile.getFirstName() : "");
            noteEditText.setHint(getString(R.string.completion_activity_hint_pattern, whoAre));
        } else {
            //if no firstName set empty string
            noteEditText.setHint(getString(R.string.completion_activity_hint_pattern, ""));
        }
    }


    private Drawable arrowToRight(Context context){
        return new TintDrawableHelper(context).getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha);
    }

    /**
     * The friends row is shown only if the descriptor includes "CommunityFragment". When it is
     * hidden, tagFriendsTextView is never assigned.
     */
    private void initTagFriends(){
        final View tagFriendsRoot = rootView.findViewById(R.id.tag_friends_container);
        if (containsFragment("CommunityFragment")) {
            tagFriendsRoot.setVisibility(View.VISIBLE);
            final ImageButton goToUri = (ImageButton) rootView.findViewById(R.id.tag_friends_arrow);
            goToUri.setImageDrawable(arrowToRight(rootView.getContext()));

            tagFriendsTextView = (TextView) rootView.findViewById(R.id.tag_friends);
            tagFriendsTextView.setText(getFriendsTagText(mCheckInSocialDataBundle.getTaggedUsers()));


            tagFriendsRoot.setOnClickListener(v -> FriendsActivity.start(this, mCheckInSocialDataBundle.getTaggedUsers()));
        } else {
            tagFriendsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a check-in type, which leaves the tag switcher fields unset. The
     * switcher indexes are found by view identity, and the container is hidden unless the
     * descriptor has a TagFragment.
     */
    private void initTagging(){
        final String checkInType = getType();
        if (checkInType != null) {
            final TextView textView = (TextView) rootView.findViewById(R.id.completion_activity_tag_textview);
            textView.setText(mDetailDescriptor.getTagTextId());

            mTagFlowLayout = ((FlowLayout)rootView.findViewById(R.id.completion_tag_gridview));
            mTagViewSwitcher = ((ViewSwitcher)rootView.findViewById(R.id.tag_completion_view_switcher));

            tagCaptionViewPosition = mTagViewSwitcher.indexOfChild(textView);
            tagFlowViewPosition = mTagViewSwitcher.indexOfChild(mTagFlowLayout);


            final View container = rootView.findViewById(R.id.completion_activity_tag_container);
            if (!containsFragment(TagFragment.TAG)) {
                container.setVisibility(View.GONE);
            } else {
                final ImageButton goToUri = (ImageButton)rootView.findViewById(R.id.completion_activity_tag_arrow);
                goToUri.setImageDrawable(arrowToRight(rootView.getContext()));

                final CenteredCustomFontView taggingIcon = (CenteredCustomFontView)rootView.findViewById(R.id.completion_activity_tag_icon);
                taggingIcon.setText(ArgusIconMap.getInstance().get(mDetailDescriptor.getTagEditScreenIconId()));
                // Shows the tags already stored in the bundle, for example after recreation.
                insertTagViewsIntoLayout(mCheckInSocialDataBundle.getServerTags());

                container.setOnClickListener(v -> {
                    final ArrayList<TagElement> tags = TagListFactory.getInstance().getTagsByType(getType(), getSubtype());
                    final ArrayList<String> serverTagsEnteredByUser = mCheckInSocialDataBundle.getServerTags();
                    final AddTagsDialogFragment addTagsDialogFragment = AddTagsDialogFragment.newInstance(serverTagsEnteredByUser, tags, mDetailDescriptor.getTagDialogTextId());
                    // Registering this fragment as the target is how the dialog's selection comes
                    // back to getSelectedTagIds.
                    addTagsDialogFragment.setTargetFragment(this, 12411);
                    addTagsDialogFragment.show(getFragmentManager(), AddTagsDialogFragment.class.getSimpleName());
                });
            }
        }

    }

    /**
     * A section counts as present when the descriptor returns a non-null fragment entry for that
     * name.
     */
    private boolean containsFragment(String fragmentName) {
        return this.mDetailDescriptor.getFragment(fragmentName) != null;
    }

    /**
     * Hidden unless the descriptor has "LocationFragment"; otherwise the caption starts from the
     * stored place name, or null if no place is set.
     */
    private void initLocationTagging(){
        final View locationTaggingRoot = rootView.findViewById(R.id.tag_locations_container);
        boolean shouldContainLocationFragment = containsFragment("LocationFragment");
        if (!shouldContainLocationFragment) {
            locationTaggingRoot.setVisibility(View.GONE);
        } else {
            tagLocationTextView = (TextView) locationTaggingRoot.findViewById(R.id.tag_locations);
            Place place = mCheckInSocialDataBundle.getPlace();
            String placeName = place == null ? null : place.getName();
            mLocationPresenter.setTagText(tagLocationTextView, placeName);

            locationTaggingRoot.setOnClickListener(v -> tagLocation());
        }
    }



    /**
     * Fine location permission must be granted before the place picker opens; a denial does
     * nothing.
     */
    private void tagLocation() {
        PermissionsHandler.withContextOf(this).tryToObtain(
                Permission.ACCESS_FINE_LOCATION,
                () -> PickPlaceActivity.start(this,null),
                IfNotGrantedThen.DO_NOTHING);
    }

    public Dialog createDiscardPhotoDialog() {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(rootView.getContext());
        // Not cancelable, so the dialog closes only through yes, which clears the photo, or no,
        // which keeps it.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.completion_activity_dialog_title));
        builder.setMessage(getString(R.string.completion_activity_dialog_message));
        builder.setNegativeButton(getString(R.string.global_no), null);
        builder.setPositiveButton(getString(R.string.global_yes), (di, i) -> {
            clearPhoto();
        });
        return builder.create();
    }

    /**
     * Drops the image URI and any pending capture, then switches back to the placeholder; the old
     * bitmap stays in the hidden ImageView.
     */
    private void clearPhoto(){
        mCheckInSocialDataBundle.setImageUri(null);
        photoTakenByUserTemporaryUri = null;
        userPhotoAndTakePhotoSwitcher.setDisplayedChild(0);
    }

    /**
     * Needs the root width to size the image. It uses the laid-out width, then the measured width,
     * and if both are 0 it registers a one-shot layout listener that removes itself and calls this
     * method again. Returns early when the activity is gone, there is no image, or no view exists.
     */
    private void setupImageViewFromImageUri() {
        final FragmentActivity activity = getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        } else if (mCheckInSocialDataBundle.getImageUri() == null
                || this.rootView == null) {
            return;
        }

        final ContentResolver resolver = activity.getContentResolver();
        // Notifies observers of the image URI before it is reloaded.
        resolver.notifyChange(mCheckInSocialDataBundle.getImageUri(), null);

        final float rootViewWidth;
        if (this.rootView.getWidth() != 0){
            rootViewWidth = this.rootView.getWidth();
        } else if (this.rootView.getMeasuredWidth() != 0){
            rootViewWidth = this.rootView.getMeasuredWidth();
        } else {
            // not laid out yet, retry once the layout pass is done
            final ViewGroup rootView = this.rootView;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeOnGlobalLayoutListener(rootView.getViewTreeObserver(), this);
                    setupImageViewFromImageUri();
                }
            });

            return;
        }
        if (photoTakenByUser != null) {
            // calculate best size of resizing.
            userPhotoAndTakePhotoSwitcher.setDisplayedChild(1);
            // Starts square at the root width. For file URIs, only the image bounds are decoded to
            // get the real height, so width 1080 with a 640x480 image gives a ratio of 0.75 and a
            // height of 810.
            int targetWidth = (int)rootViewWidth;
            int targetHeight = (int)rootViewWidth;
            if ("file".equals(mCheckInSocialDataBundle.getImageUri().getScheme())){
                try {
                    URI uri = new URI(mCheckInSocialDataBundle.getImageUri().toString());
                    File imageToUpload = new File(uri);
                    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                    bitmapFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageToUpload.getAbsolutePath(), bitmapFactoryOptions);
                    final float aspectRatio = bitmapFactoryOptions.outHeight / (float)bitmapFactoryOptions.outWidth;
                    targetHeight = (int)(targetWidth * aspectRatio);

                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not decode bitmap size!", t);
                }
            }

            PicassoHttps.getInstance()
                .load(mCheckInSocialDataBundle.getImageUri())
                .resize(targetWidth, targetHeight)
                .into(userPhotoViewTarget);
        }
    }

    /**
     * Sizes the image like setupImageViewFromImageUri, but keeps the width in the rootViewWidth
     * field instead of waiting for layout, so a call made before layout reuses the last stored
     * width. It runs only when the bundle has an image URI, and then loads the given uri or, if
     * that is null, the bundle's URI. Any exception is printed and swallowed.
     */
    private void setupImageViewUsingGallery(Uri uri) {
        try {
            if (rootView.getWidth() != 0){
                rootViewWidth = rootView.getWidth();
            } else if (rootView.getMeasuredWidth() != 0){
                rootViewWidth = (float) rootView.getMeasuredWidth();
            }
            if (mCheckInSocialDataBundle.getImageUri() !=null) {
                // calculate best size of resizing.
                userPhotoAndTakePhotoSwitcher.setDisplayedChild(1);
                int targetWidth = (int) rootViewWidth;
                int targetHeight = (int) rootViewWidth;
                if ("file".equals(mCheckInSocialDataBundle.getImageUri().getScheme())) {
                    try {
                        URI uri1 = new URI(mCheckInSocialDataBundle.getImageUri().toString());
                        File imageToUpload = new File(uri1);
                        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                        bitmapFactoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageToUpload.getAbsolutePath(), bitmapFactoryOptions);
                        final float aspectRatio = bitmapFactoryOptions.outHeight / (float) bitmapFactoryOptions.outWidth;
                        targetHeight = (int) (targetWidth * aspectRatio);

                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "Could not decode bitmap size!", t);
                    }
                }
                if (uri != null) {
                    PicassoHttps.getInstance()
                            .load(uri)
                            .resize(targetWidth, targetHeight)
                            .into(userPhotoViewTarget);
                } else {
                    PicassoHttps.getInstance()
                            .load(mCheckInSocialDataBundle.getImageUri())
                            .resize(targetWidth, targetHeight)
                            .into(userPhotoViewTarget);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CHECKIN_SOCIAL_DATA_KEY, mCheckInSocialDataBundle);
        outState.putParcelable(STATE_PARAM_TEMPORARY_IMAGE_URI, photoTakenByUserTemporaryUri);
        outState.putString(CHECKIN_SUBTYPE_KEY, checkInSubType);
        outState.putString(CHECKIN_TYPE_KEY, checkInType);
    }

    @Override
    public void getSelectedTagIds(List<String> selectedTagElements) {
        mCheckInSocialDataBundle.setServerTags(selectedTagElements);
        insertTagViewsIntoLayout(selectedTagElements);
    }

    /**
     * An empty list shows the caption child; otherwise each server name is matched
     * case-insensitively to the type's known tags. Unknown names become selected custom tags whose
     * server tag and label are the name itself, so ["Hill", "foo"] with a known "hill" gives the
     * known element plus a custom "foo". Input order and duplicates are kept.
     */
    private void insertTagViewsIntoLayout(List<String> serverTags) {
        if (serverTags.isEmpty()) {
            mTagViewSwitcher.setDisplayedChild(tagCaptionViewPosition);
        } else {
            mTagViewSwitcher.setDisplayedChild(tagFlowViewPosition);

            final ArrayList<TagElement> tags = TagListFactory.getInstance().getTagsByType(getType(), getSubtype());
            final ArrayList<TagElement> tagsToDisplay = new ArrayList<>();

            for (final String tagServerName : serverTags) {
                TagElement tag = findTagElementByServerTag(tags, tagServerName);
                if (tag == null) {
                    tag = new TagElement(tagServerName, "USER_CUSTOM_TAG", tagServerName, true);
                    tag.setSelected(true);
                }
                tagsToDisplay.add(tag);
            }

            mTagPresenter.updateTagsInViewGroup(mTagFlowLayout, tagsToDisplay);
        }
    }

    @Nullable
    private TagElement findTagElementByServerTag(final List<TagElement> tags, final String serverName) {
        // Returns the first case-insensitive match; later tags with the same server name are never
        // returned.
        for (final TagElement tagElement : tags) {
            if (serverName.equalsIgnoreCase(tagElement.getServerTag())){
                return tagElement;
            }
        }

        return null;
    }


    @Override
    @Nullable
    public String getType() {
        return checkInType;
    }

    @Override
    @Nullable
    public String getSubtype() {
        return checkInSubType;
    }

    @Override
    public void onRetrieved(UserProfile user) {
        // in case if activity is getting closed at the moment!
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)){
            return;
        }
        mUserProfile = user;

        final TextView toolbarTextView = (TextView) rootView.findViewById(R.id.toolbar_textview);
        // Appends the title to whatever the toolbar text view already holds, rather than replacing
        // it.
        toolbarTextView.append(getTitle());
        initNoteEditText();
    }


}
