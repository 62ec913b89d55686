/*
 * Shows one stored check-in in full: a header with icon, title and date, a list of figures, and
 * sections for photo, tags, tagged friends and place. Alongside them sit a toolbar menu to delete,
 * report a problem or share, a button that adds another check-in of the same kind and a button for
 * the month's insight report. onCreate loads the check-in from the local database by the id
 * argument and the activity definition by type and subtype. onCreateView closes the screen when no
 * check-in was found; otherwise it wires the views and posts section building to run after layout.
 * Small listener and runnable classes, each built with lambdaFactory$, call back into this
 * fragment's package-private methods.
 */
package com.tellalio.android.argus.check_ins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.ReportProblemRequest;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.DetailDescriptorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CustomScrollView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The details of one check-in: its figures and the sections its definition lays out (photo,
 * tags, friends, place, note), with delete, report a problem, share, adding another one and the
 * insight report of its month. The toolbar fills with the check-in's colour as the page
 * scrolls.
 */
public class CheckInDetailsFragment extends Fragment implements API.OnAPIAsyncResponse<Object> {

    private static final String LOG_TAG = "CheckInDetailsFragment";
    private static final String ARG_TYPE = "type";
    private static final String ARG_SUBTYPE = "subtype";
    private static final String ARG_ID = "id";
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_EXTRAS = "extras";

    /**
     * Built once per fragment and posted to the view rather than run directly, so finish runs
     * after the current view work has returned.
     */
    private final Runnable mCloseScreen = CheckInDetailsCloseScreen.lambdaFactory$(this);
    private final View.OnClickListener mPhotoClick = CheckInDetailsPhotoClick.lambdaFactory$(this);
    private final View.OnClickListener mPlaceClick = CheckInDetailsPlaceClick.lambdaFactory$(this);
    private ICheckIn mCheckIn;
    private ActivityDefinition mDefinition;
    private View mView;
    private Toolbar mToolbar;
    private CustomScrollView mScrollView;
    /**
     * Set by the failure callback and read when the posted runnable runs on the main thread; only
     * the latest failure is kept.
     */
    private APIException mLastFailure;
    /**
     * Built by share and read later by the posted showShareChooser, which is why it is a field.
     */
    private Intent mShareIntent;

    /**
     * The arguments of the check-in of the id (the backend's, or the one the device gave it).
     */
    public static Bundle newArguments(String type, String subtype, String id, String userId, Bundle extras) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TYPE, type);
        arguments.putString(ARG_SUBTYPE, subtype);
        arguments.putString(ARG_ID, id);
        arguments.putString(ARG_USER_ID, userId);
        arguments.putBundle(ARG_EXTRAS, extras);
        return arguments;
    }

    /**
     * Tries the id as the device's own id first, then as the backend's, and returns the first row
     * of the first match. It returns null when neither finds a row. Each cursor is closed by
     * try-with-resources, even on the early return.
     */
    private static ICheckIn load(String id) {
        com.tellalio.android.argus.check_ins.sql.CheckInsDatabase database = new com.tellalio.android.argus.check_ins.sql.CheckInsDatabase();
        for (String property : new String[]{"id", "remoteid"}) {
            try (CheckInsCursor cursor = database.queryByProperty(property, id)) {
                if (cursor.getCount() > 0) {
                    return cursor.getObjectAtPosition(0);
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either value may come back null: the check-in when no row matches, and the definition
        // for a type the provider does not know.
        mCheckIn = load(getArguments().getString(ARG_ID));
        mDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(getArguments().getString(ARG_TYPE),
                getArguments().getString(ARG_SUBTYPE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_check_in_details, container, false);
        // With no check-in the screen closes and no other view is wired; every method below uses
        // mCheckIn without a null check.
        if (mCheckIn == null) {
            Log.w(LOG_TAG, "No check-in " + getArguments().getString(ARG_ID));
            mView.post(mCloseScreen);
            return mView;
        }
        mToolbar = mView.findViewById(R.id.details_toolbar);
        mScrollView = mView.findViewById(R.id.details_scroll);
        int color = DetailsBackgroundColorResolver.getToolbarColor(mDefinition);
        mView.findViewById(R.id.details_header).setBackgroundColor(color);
        mToolbar.setBackground(new ColorDrawable(color));
        // The toolbar starts fully transparent over the coloured header; onScrollChanged raises
        // its alpha as the page scrolls.
        mToolbar.getBackground().setAlpha(0);
        ((TextView) mView.findViewById(R.id.details_icon)).setText(ArgusIconMap.getInstance().get(mDefinition == null ? "" : mDefinition.getIcon()));
        DateFormat when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // The date is formatted in the check-in's own time zone, so it shows the local time of
        // where it was recorded.
        when.setTimeZone(DateUtils.establishTimeZone(mCheckIn));
        ((TextView) mView.findViewById(R.id.details_date)).setText(when.format(new Date(mCheckIn.getTimeStamp())));
        initBackArrow();
        initSettings();
        initScrollView();
        initToolbarTextView();
        initFab();
        showFigures();
        setUpGenerateInsightReportButton((Button) mView.findViewById(R.id.details_generate_report));
        // Posted so the sections are added once the view is laid out and attached.
        mView.post(CheckInDetailsSectionsAdd.lambdaFactory$(this));
        return mView;
    }

    void closeScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the check-in's photo in a viewer.
     */
    void showPhoto(View view) {
        // The "image" value is a URI string; its path is turned back into a file and offered
        // through FileUtils' URI with a read grant for the viewer.
        File photo = new File(Uri.parse((String) mCheckIn.getSecondaryValues().get("image")).getPath());
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(FileUtils.getUriForFile(photo), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Shows the check-in's place on a map, when an app can.
     */
    void showPlace(View view) {
        Map<String, Object> place = mCheckIn.getPropertyAsMap("place");
        try {
            // Locale.US keeps the decimal separator a dot. Latitude 52.1, longitude 4.3 and name
            // "Park" give geo:52.1,4.3?q=52.1,4.3(Park), with the name URI-encoded. If no app
            // handles it, the failure is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%s,%s?q=%s,%s(%s)",
                    place.get("latitude"), place.get("longitude"), place.get("latitude"), place.get("longitude"),
                    Uri.encode(String.valueOf(place.get("name")))))));
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, "No map app", e);
        }
    }

    private void initBackArrow() {
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(CheckInDetailsBackArrowClick.lambdaFactory$(this));
    }

    void onBackArrowClick(View view) {
        getActivity().onBackPressed();
    }

    private void initSettings() {
        mToolbar.inflateMenu(R.menu.check_in_details);
        mToolbar.setOnMenuItemClickListener(CheckInDetailsMenuItemClick.lambdaFactory$(this));
    }

    /**
     * Returns true for the three handled items and false for others, so the toolbar can pass
     * unhandled items on.
     */
    boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.details_action_delete) {
            handleDeleteCheckIn();
        } else if (item.getItemId() == R.id.details_action_report_problem) {
            handleReportProblem();
        } else if (item.getItemId() == R.id.details_action_share) {
            shareWithPermissions();
        } else {
            return false;
        }
        return true;
    }

    private void handleDeleteCheckIn() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.details_delete_title)
                .setMessage(R.string.details_delete_message)
                .setPositiveButton(R.string.action_delete, CheckInDetailsDeleteConfirm.lambdaFactory$(this))
                .setNegativeButton(R.string.action_cancel, CheckInDetailsDeleteCancel.lambdaFactory$())
                .show();
    }

    /**
     * Hands the check-in to the sync service as deleted, which removes it here and on the backend,
     * and closes the screen.
     */
    void deleteCheckIn(DialogInterface dialog, int which) {
        // The check-in is written as a one-element list to a Smile file in the cache, named by its
        // backend id. The sync service is then started with that file's URI and the DELETE action.
        // If the write fails, the error is logged and the screen stays open.
        File deleted = new File(getActivity().getCacheDir(), "deleted_" + mCheckIn.getRemoteId() + ".smile");
        try {
            ObjectMapperProvider.getSharedSmileInstance().writeValue(deleted, Collections.singletonList(mCheckIn));
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not hand the check-in over for deletion", e);
            return;
        }
        getActivity().startService(new Intent(getActivity(), CheckInsSyncService.class)
                .putExtra("ACTION TYPE", "DELETE").putExtra("CHECK INS FILE URI KEY", Uri.fromFile(deleted)));
        // Closing is posted, so the dialog click finishes handling before the activity ends.
        mView.post(mCloseScreen);
    }

    static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void handleReportProblem() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_report_problem);
        dialog.findViewById(R.id.report_problem_wrong_data).setOnClickListener(CheckInDetailsWrongDataClick.lambdaFactory$(this, dialog));
        dialog.findViewById(R.id.report_problem_wrong_time).setOnClickListener(CheckInDetailsWrongTimeClick.lambdaFactory$(this, dialog));
        dialog.findViewById(R.id.report_problem_other).setOnClickListener(CheckInDetailsOtherProblemClick.lambdaFactory$(this, dialog));
        dialog.findViewById(R.id.report_problem_cancel).setOnClickListener(CheckInDetailsReportCancelClick.lambdaFactory$(dialog));
        dialog.show();
    }

    private void reportProblem(Dialog dialog, String reason) {
        // The request runs asynchronously and the dialog is dismissed at once; the outcome arrives
        // later through the API callbacks below.
        API.getInstance().asyncCallRequest(new ReportProblemRequest(mCheckIn, reason), this);
        dialog.dismiss();
    }

    void reportWrongData(Dialog dialog, View view) {
        reportProblem(dialog, "wrong_data");
    }

    void reportWrongTime(Dialog dialog, View view) {
        reportProblem(dialog, "wrong_time");
    }

    void reportOtherProblem(Dialog dialog, View view) {
        reportProblem(dialog, "other");
    }

    static void dismissReportProblemDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<Object> request, Object response) {
        // The callback can arrive after the user has left, so the toast is shown only while
        // attached and not finishing.
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            Toast.makeText(getActivity(), R.string.details_problem_reported, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<Object> request, APIException exception) {
        mLastFailure = exception;
        // The failure is handed to the main thread with its request captured. The exception is
        // read from mLastFailure when the runnable runs.
        new Handler(Looper.getMainLooper()).post(CheckInDetailsFailureShow.lambdaFactory$(this, request));
    }

    void showRequestFailure(APIRequest request) {
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, mLastFailure, null);
        }
    }

    private void initScrollView() {
        mScrollView.setOnScrollViewListener(CheckInDetailsScrollListener.lambdaFactory$(this));
    }

    /**
     * The toolbar fills with colour as the header scrolls away under it.
     */
    void onScrollChanged(CustomScrollView view, int x, int y, int oldX, int oldY) {
        // The scroll distance over which the toolbar fills is the header height minus the toolbar
        // height, at least 1 so the division never divides by zero. With a header of 600 and a
        // toolbar of 150 the distance is 450, so y = 225 gives alpha 127 and anything past 450 is
        // clamped to 255.
        int header = Math.max(1, mView.findViewById(R.id.details_header).getHeight() - mToolbar.getHeight());
        mToolbar.getBackground().setAlpha(Math.min(255, Math.max(0, y * 255 / header)));
    }

    private void initToolbarTextView() {
        TextView title = mView.findViewById(R.id.details_toolbar_title);
        // Without a definition the raw check-in type is shown as the title.
        title.setText(TextUtils.capitalise(mDefinition == null ? mCheckIn.getType() : mDefinition.getTitle()));
        title.setOnClickListener(CheckInDetailsTitleClick.lambdaFactory$(this));
        title.setOnLongClickListener(CheckInDetailsTitleLongClick.lambdaFactory$(this));
    }

    void scrollToTop(View view) {
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Shows the check-in's id, which support asks for.
     */
    boolean showCheckInId(View view) {
        Toast.makeText(getActivity(), mCheckIn.getRemoteId(), Toast.LENGTH_LONG).show();
        return true;
    }

    private void initFab() {
        mView.findViewById(R.id.details_fab).setOnClickListener(CheckInDetailsFabClick.lambdaFactory$(this));
        // The button is hidden without a definition, since the add link is built from the
        // definition.
        mView.findViewById(R.id.details_fab).setVisibility(mDefinition == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds another check-in of the same kind.
     */
    void addCheckInOfSameKind(View view) {
        // When no link can be built for this definition, the tap does nothing.
        Uri uri = DeepLinkUtils.newCheckInAddUri(mDefinition);
        if (uri != null) {
            ParseDeepLinkActivity.launchDeepLinkActivity(getActivity(), uri);
        }
    }

    private void shareWithPermissions() {
        // share runs only once storage permission is granted; a refusal does nothing.
        PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                CheckInDetailsShareGranted.lambdaFactory$(this), IfNotGrantedThen.DO_NOTHING);
    }

    void onStoragePermissionGranted() {
        share();
    }

    /**
     * Shares the check-in as text, with its photo when it has one.
     */
    private void share() {
        // The share text is the title and date on the first line, then one "label: value" line per
        // figure, for example "Running, 3 Mar 2021 10:00" then "Duration: 30 min".
        StringBuilder text = new StringBuilder(((TextView) mView.findViewById(R.id.details_toolbar_title)).getText())
                .append(", ").append(((TextView) mView.findViewById(R.id.details_date)).getText());
        for (String[] figure : figures()) {
            text.append('\n').append(figure[0]).append(": ").append(figure[1]);
        }
        mShareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        Object image = mCheckIn.getSecondaryValues().get("image");
        if (image != null) {
            mShareIntent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(new File(Uri.parse((String) image).getPath())));
        }
        // The chooser is posted, and showShareChooser checks again that the fragment is still
        // attached.
        mView.post(CheckInDetailsShareChooser.lambdaFactory$(this));
    }

    void showShareChooser() {
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            startActivity(Intent.createChooser(mShareIntent, getText(R.string.sharing_share_via_caption)));
        }
    }

    /**
     * The check-in's figures as label and value: duration, value, text and note.
     */
    private List<String[]> figures() {
        List<String[]> figures = new ArrayList<>();
        if (mCheckIn.getDuration() != null) {
            figures.add(new String[]{getString(R.string.details_duration), new DurationFormatter().format(mCheckIn.getDuration(), getActivity()).toString()});
        }
        // A value of exactly 0 gets no row. A number entry shows one decimal and the definition's
        // unit, e.g. 72.4 kg, while any other entry shows a whole percentage labelled efficiency,
        // e.g. 87.6 becomes 88%.
        if (mCheckIn.getValue() != 0) {
            boolean number = mDefinition != null && mDefinition.getEntry() == ActivityDefinition.Entry.NUMBER;
            figures.add(new String[]{getString(number ? R.string.details_value : R.string.details_efficiency),
                    String.format(Locale.getDefault(), number ? "%.1f %s" : "%.0f%s", mCheckIn.getValue(), number ? mDefinition.getUnit() : "%")});
        }
        for (String property : new String[]{"text", "note"}) {
            // The note comes from the check-in itself and the status text from its secondary
            // values. Each gets a row only when present.
            Object text = property.equals("note") ? mCheckIn.getNote() : mCheckIn.getSecondaryValues().get(property);
            if (text != null) {
                figures.add(new String[]{getString(property.equals("note") ? R.string.insights_note : R.string.details_status), text.toString()});
            }
        }
        return figures;
    }

    private void showFigures() {
        LinearLayout container = mView.findViewById(R.id.details_figures);
        for (String[] figure : figures()) {
            addRow(container, figure[0], figure[1]);
        }
    }

    private TextView addRow(ViewGroup container, CharSequence label, CharSequence value) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.details_figure, container, false);
        ((TextView) row.findViewById(R.id.details_figure_label)).setText(label);
        TextView shown = row.findViewById(R.id.details_figure_value);
        shown.setText(value);
        container.addView(row);
        return shown;
    }

    void addFragmentsWhenLaidOut() {
        addFragmentsIntoContainer();
    }

    /**
     * Adds the sections that the definition's layout holds and the check-in has: photo, tags,
     * friends and place.
     */
    private void addFragmentsIntoContainer() {
        // The posted call can run after the fragment is detached, when getActivity and
        // getResources would fail.
        if (!isAdded()) {
            return;
        }
        LinearLayout sections = mView.findViewById(R.id.details_sections);
        // The descriptor picks which sections the definition's layout allows; without a definition
        // it is looked up with a null key.
        CheckInFragmentsDescriptor descriptor = DetailDescriptorResolver.getInstance().get(mDefinition == null ? null : mDefinition.getDetailsLayout());
        Object image = mCheckIn.getSecondaryValues().get("image");
        // The photo is added whenever there is one, whatever the descriptor says, and is loaded
        // into the view asynchronously.
        if (image != null) {
            ImageView photo = new ImageView(getActivity());
            photo.setAdjustViewBounds(true);
            photo.setOnClickListener(mPhotoClick);
            sections.addView(photo);
            PicassoHttps.getInstance().load(Uri.parse((String) image)).into(photo);
        }
        Object tags = mCheckIn.getSecondaryValues().get("tags");
        // Tags need both a tag section in the descriptor and a List value. Each tag is shown
        // capitalised and keeps its raw text as the element's value.
        if (descriptor.getFragment(TagFragment.TAG) != null && tags instanceof List) {
            ArrayList<TagElement> elements = new ArrayList<>();
            for (Object tag : (List<?>) tags) {
                elements.add(new TagElement(TextUtils.capitalise(tag.toString()).toString(), "tag", tag.toString(), false));
            }
            org.apmem.tools.layouts.FlowLayout chips = new org.apmem.tools.layouts.FlowLayout(getActivity());
            TagPresenter presenter = new TagPresenter(getActivity());
            presenter.setTagTextColor(getResources().getColor(descriptor.getTagTextColorId()));
            presenter.setTagOvalAndIconColor(getResources().getColor(descriptor.getOvalAndTagColorId()));
            presenter.updateTagsInViewGroup(chips, elements);
            sections.addView(chips);
        }
        Object friends = mCheckIn.getSecondaryValues().get("tagged_users");
        // Tagged users are expected as maps with a "name" key and are joined into one "with" row,
        // e.g. "Ann, Bo".
        if (descriptor.getFragment("CommunityFragment") != null && friends instanceof List) {
            List<String> names = new ArrayList<>();
            for (Object friend : (List<?>) friends) {
                names.add(String.valueOf(((Map<?, ?>) friend).get("name")));
            }
            addRow(sections, getText(R.string.details_with), android.text.TextUtils.join(", ", names));
        }
        Map<String, Object> place = mCheckIn.getPropertyAsMap("place");
        if (descriptor.getFragment("LocationFragment") != null && place != null) {
            ((View) addRow(sections, getText(R.string.details_at), String.valueOf(place.get("name"))).getParent()).setOnClickListener(mPlaceClick);
        }
    }

    /**
     * The insight report of the check-in's month, for the kinds that have reports; a check-in
     * the backend does not hold yet can't be in one.
     */
    private void setUpGenerateInsightReportButton(Button button) {
        boolean reported = false;
        // The button shows when any report app expects this check-in's type. equals is called on
        // the app's type, so a null check-in type just yields false.
        for (App app : App.values()) {
            reported |= app.getExpectedCheckinType().equals(mCheckIn.getType());
        }
        button.setVisibility(reported ? View.VISIBLE : View.GONE);
        // A check-in with no backend id cannot be in a report yet, so the tap explains that
        // instead of opening one.
        button.setOnClickListener(mCheckIn.getId() == null ? CheckInDetailsNotUploadedClick.lambdaFactory$(this)
                : CheckInDetailsReportClick.lambdaFactory$(this, mDefinition, mCheckIn));
    }

    /**
     * Not uploaded yet: says so, and looks again shortly.
     */
    void sayNotUploaded(View view) {
        Toast.makeText(getActivity(), R.string.details_not_uploaded, Toast.LENGTH_LONG).show();
        // After 2 seconds the check-in is reloaded to see whether the upload has given it a
        // backend id.
        view.postDelayed(CheckInDetailsUploadRecheck.lambdaFactory$(this, (Button) view), 2000);
    }

    void openInsightReport(ActivityDefinition definition, ICheckIn checkIn, View view) {
        // The report is opened for the check-in's type and the month of its timestamp.
        ReportsActivity.start(getActivity(), checkIn.getType(), checkIn.getTimeStamp());
    }

    void recheckUpload(Button button) {
        // The reload looks up the backend id through load, and only while attached. If no row is
        // found, nothing changes until the next tap.
        ICheckIn reloaded = isAdded() ? load(mCheckIn.getRemoteId()) : null;
        if (reloaded != null) {
            mCheckIn = reloaded;
            // Rebuilding the button picks up the new backend id, so from then on a tap opens the
            // report.
            setUpGenerateInsightReportButton(button);
        }
    }
}
