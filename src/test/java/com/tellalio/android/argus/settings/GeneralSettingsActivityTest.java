/*
 * Tests the general settings screen against the backend and the local check-in database under
 * Robolectric. Each test signs up a fresh user before it runs. The tests cover how the profile is
 * shown and saved, e-mail changes, the weight entry, avatar picking, sign out, bug reports and
 * help pages, the hidden tap sequence, and recreation. The static helpers row, value, pickNumber
 * and navigateUp find option rows by their title text and drive them, and the other settings tests
 * reuse them. Saving is checked by reading the profile back from the backend after navigating up.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.rate.KnowledgeBaseActivity;
import com.tellalio.android.argus.secret_settings.SecretSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest {

    /**
     * The screen under test; row(String) and back() read it, so a test must set it, through open()
     * or directly, before using either.
     */
    private GeneralSettingsActivity mSettings;

    @Before
    public void signUp() throws Exception {
        // Permission and file provider state is reset before signing up, so grants and files from
        // an earlier test don't carry over.
        AppHost.resetDexter();
        AppHost.resetFileProvider();
        AppHost.signUp();
    }

    private GeneralSettingsActivity open() throws Exception {
        mSettings = (GeneralSettingsActivity) AppHost.show(new Intent(RuntimeEnvironment.getApplication(), GeneralSettingsActivity.class));
        return mSettings;
    }

    /**
     * The option row of the title.
     */
    public static View row(View view, String title) {
        // Matches the title view itself and returns its parent, so the result is the whole row
        // that holds the title, value and controls.
        if (view.getId() == R.id.option_title && title.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        // Depth-first over children in order, only into ViewGroups; the first row whose title
        // matches wins, and null comes back when no title matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View row(String title) {
        return row(mSettings.getWindow().getDecorView(), title);
    }

    /**
     * The value an option row shows.
     */
    public static String value(View row) {
        // Looks for a plain value label, then an edit field, then falls back to the spinner's
        // selected item, as each row kind shows its value in one of these.
        View shown = row.findViewById(R.id.text_view_value);
        if (shown == null) {
            shown = row.findViewById(R.id.option_edit_text);
        }
        if (shown == null) {
            return String.valueOf(((Spinner) row.findViewById(R.id.option_spinner)).getSelectedItem());
        }
        return ((TextView) shown).getText().toString();
    }

    /**
     * Picks the whole units (and the minor ones) in the number dialog that is open, and sets them.
     */
    public static void pickNumber(int... values) {
        // Values are used in the order the NumberPicker children appear, and other children
        // between them are skipped; e.g. pickNumber(150) sets only the first picker. There must be
        // at least as many values as pickers, or indexing values throws.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) dialog.findViewById(R.id.number_pickers);
        for (int i = 0, v = 0; i < pickers.getChildCount(); i++) {
            if (pickers.getChildAt(i) instanceof android.widget.NumberPicker) {
                ((android.widget.NumberPicker) pickers.getChildAt(i)).setValue(values[v++]);
            }
        }
        // Confirming with the positive button is what applies the picked numbers; settle lets the
        // row update before the caller reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private void back() {
        navigateUp(mSettings);
    }

    /**
     * Taps the toolbar's arrow.
     */
    public static void navigateUp(Activity activity) {
        // Clicks every ImageButton child of the toolbar, which is where the toolbar puts its
        // navigation arrow.
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppHost.settle();
    }

    private static UserProfile backendProfile() throws Exception {
        // Requests a fresh profile on each call, so assertions see what the backend holds at that
        // moment rather than a cached copy.
        return API.getInstance().callRequest(new UserProfileRequest());
    }

    @Test
    public void showsTheBackendProfileSavesNameAndQuoteAndRebuildsForOtherUnits() throws Exception {
        // The profile is stored on the backend before the app is launched, so the screen has to
        // show these values from its first load.
        UserProfile profile = backendProfile();
        profile.setWeight(80);
        profile.setHeight(1.8);
        profile.setBirthday(new Date(637459200000L));
        profile.setGender(Gender.FEMALE);
        profile.setSavePhotosToGalleryEnabled(true);
        profile.setLocationClientType(LocationClientType.NATIVE);
        API.getInstance().callRequest(new UserProfileRequest(profile));
        MainActivity main = (MainActivity) AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        mSettings = (GeneralSettingsActivity) AppHost.show(shadowOf(main).getNextStartedActivity());

        assertEquals(profile.getEmail(), value(row("E-mail")));
        assertEquals("80.0 kg", value(row("Weight")));
        assertEquals("180 cm", value(row("Height")));
        // The expected birthday is formatted in GMT, so the check does not depend on the time zone
        // of the machine running the test.
        DateFormat birthday = DateFormat.getDateInstance(DateFormat.MEDIUM);
        birthday.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(birthday.format(profile.getBirthday()), ((TextView) row("Birthday").findViewById(R.id.action_date)).getText().toString());
        // The gender row checks the radio button whose id is 1 for the FEMALE value set above.
        assertEquals(1, ((RadioGroup) row("Gender").findViewById(R.id.option_radio_group)).getCheckedRadioButtonId());
        assertTrue(((SwitchCompat) row("Keep photos in the gallery").findViewById(R.id.option_switch)).isChecked());
        assertEquals("The device", value(row("Location from")));
        assertEquals("Metric", value(row("Units")));

        ((EditText) mSettings.findViewById(R.id.edit_text_user_full_name)).setText("Ada Lovelace");
        ((EditText) mSettings.findViewById(R.id.edit_text_user_quote)).setText("Counting engines");
        ((Spinner) row("Units").findViewById(R.id.option_spinner)).setSelection(0);
        AppHost.settle();
        // Switching units redraws the stored values: 80 kg × 2.2046 ≈ 176.37, shown as 176.4 lb;
        // 180 cm ≈ 70.87 in rounds to 71, which is 5 ft 11 in.
        assertEquals("176.4 lb", value(row("Weight")));
        assertEquals("5 ft 11 in", value(row("Height")));
        // Nothing is saved until navigating up; the name, quote and new units are read back from
        // the backend afterwards.
        back();
        UserProfile saved = backendProfile();
        assertEquals("Ada Lovelace", saved.getName());
        assertEquals("Counting engines", saved.getAbout());
        assertEquals(UnitsType.IMPERIAL, saved.getUnits());
    }

    @Test
    public void changesTheEMailOnTheBackendAndRollsBackARefusedOne() throws Exception {
        String taken = UUID.randomUUID() + "@mail.example";
        // A second account is signed up so its e-mail is already taken when the first user tries
        // it later.
        API.getInstance().callRequest(new SignUpRequest(taken, "secret", null));
        open();
        EditText email = row("E-mail").findViewById(R.id.option_edit_text);
        String changed = UUID.randomUUID() + "@mail.example";
        email.setText(changed);
        // The done action on the keyboard submits the e-mail right away, without waiting for the
        // screen to be left.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.settle();
        assertEquals(changed, backendProfile().getEmail());
        assertEquals(changed, email.getText().toString());

        email.setText(taken);
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.settle();
        // After a refusal the field goes back to the last accepted address, a toast explains why,
        // and the backend keeps the old value.
        assertEquals(changed, email.getText().toString());
        assertEquals("E-mail already signed up", ShadowToast.getTextOfLatestToast());
        assertEquals(changed, backendProfile().getEmail());
    }

    @Test
    public void showsTheLatestWeightCheckInAndOpensTheWeightEntry() throws Exception {
        CheckIn weight = CheckIn.create("weight", null);
        weight.setProperty("value", 78.2);
        // A locally stored weight check-in is what the weight row shows, here 78.2 kg.
        new CheckInsDatabase().insertOrReplace(Collections.singletonList(weight));
        open();
        assertEquals("78.2 kg", value(row("Weight")));
        row("Weight").performClick();
        // The weight entry is started through the application, so its intent is read from the
        // application's shadow.
        Activity entry = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(UserActivityResolverActivity.class, entry.getClass());
        assertEquals("Body weight", entry.getTitle().toString());
        assertEquals("78.2", ((EditText) entry.findViewById(R.id.resolver_value)).getText().toString());
    }

    @Test
    public void takesTheAvatarFromTheGalleryAndFromTheCamera() throws Exception {
        // Storage permissions are granted up front so the gallery path runs without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "portrait.png");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri gallery = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(gallery)) {
            // The gallery image is 960×1280 and the camera image 1280×960, yet both come back as
            // 640×640, so either orientation ends as the same square.
            Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        mSettings.findViewById(R.id.image_view_user_details_avatar).performClick();
        // Dialog item 1 leads to the gallery, and item 0, used below, to the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.settle();
        ShadowActivity.IntentForResult pick = shadowOf(mSettings).getNextStartedActivityForResult();
        assertEquals(0x6471, pick.requestCode);
        // Besides the request for a result, a chooser intent is recorded on the application.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The inserted gallery Uri is returned as the pick result, as a gallery app would.
        shadowOf(mSettings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        back();
        // The picture URI carries a width query; stripping it leaves the file path the resized
        // image was written to.
        Uri avatar = Uri.parse(backendProfile().getPictureUri(1).toString().replace("?width=1", ""));
        Bitmap resized = BitmapFactory.decodeFile(avatar.getPath());
        assertEquals(Arrays.asList(640, 640), Arrays.asList(resized.getWidth(), resized.getHeight()));

        open();
        // The gallery switch is flipped before the camera path, so that path runs with the setting
        // changed.
        row("Keep photos in the gallery").findViewById(R.id.option_switch).performClick();
        mSettings.findViewById(R.id.image_view_user_details_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.settle();
        // as on a device, the public folders lie on the external storage that FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The camera flow waits on a permission prompt, and the camera intent is only started for
        // a result after it is answered.
        AppHost.answerPrompt(true, false, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult camera = shadowOf(mSettings).getNextStartedActivityForResult();
        // The camera intent is wrapped in the chooser; its EXTRA_OUTPUT is the Uri the camera must
        // write the photo to.
        Uri photo = ((Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera delivers the photo through the file at EXTRA_OUTPUT, so the result intent is
        // null.
        shadowOf(mSettings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Opening the photo again shows that its file can still be read after the result has been
        // handled.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(photo).close();
        back();
        Uri taken = Uri.parse(backendProfile().getPictureUri(1).toString().replace("?width=1", ""));
        // The uploaded picture keeps the photo's file name, which ties the avatar to the camera
        // shot rather than the gallery image.
        assertTrue(taken.getPath().endsWith(photo.getLastPathSegment()));
        resized = BitmapFactory.decodeFile(taken.getPath());
        assertEquals(Arrays.asList(640, 640), Arrays.asList(resized.getWidth(), resized.getHeight()));
    }

    @Test
    public void signsOutOnlyWhenConfirmed() throws Exception {
        // The negative button keeps the session, and no other screen is started.
        open().findViewById(R.id.action_sign_out).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertNotNull(SessionController.getDefaultSession());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        mSettings.findViewById(R.id.action_sign_out).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The positive button clears the session and starts the authentication screen.
        Activity next = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AuthenticationActivity.class, next.getClass());
        assertNull(SessionController.getDefaultSession());
    }

    private Dialog technicalSupport() {
        // The buttons are looked up on the dialog that the technical support action opens.
        mSettings.findViewById(R.id.action_technical_support).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reportsABugByEMailAndOpensTheHelpPages() throws Exception {
        new CheckInsDatabase().insertOrReplace(Collections.singletonList(CheckIn.create("weight", null)));
        new CheckInsDatabase().insertOrReplace(Collections.singletonList(CheckIn.create("sleep", null)));
        open();
        File logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");
        String dump = null;
        // Two reports in a row must each give a zip with app log entries and exactly one ID_
        // entry, so a repeated report doesn't pile up dumps.
        for (int report = 0; report < 2; report++) {
            technicalSupport().findViewById(R.id.reportBug).performClick();
            Intent chooser = null;
            // The report is assembled asynchronously, so the test settles and polls every 20 ms
            // for up to 10 s. If no chooser comes in time, the next line fails on null.
            for (long deadline = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
                AppHost.settle();
                chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", email.getType());
            assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            String attached = ((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
            // The attachment's last path segment names a zip in the app's logs folder.
            try (ZipFile zip = new ZipFile(new File(logs, attached))) {
                assertTrue(zip.stream().anyMatch(entry -> entry.getName().startsWith("app")));
                assertEquals(1, zip.stream().filter(entry -> entry.getName().startsWith("ID_")).count());
                dump = zip.stream().filter(entry -> entry.getName().startsWith("ID_")).findFirst().get().getName();
            }
        }
        // A dump that can't be written ends in an error message, not in a wait without end.
        assertTrue(new File(logs, dump).delete() && new File(logs, dump).mkdir());
        // The dump's name is now a folder, so writing the dump fails; the report must end in a
        // toast that names it.
        technicalSupport().findViewById(R.id.reportBug).performClick();
        // Polls for up to 10 s until a toast appears, since the failure comes back asynchronously.
        for (long deadline = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            AppHost.settle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().contains(dump));
        // Removes the folder so it does not reach later runs.
        assertTrue(new File(logs, dump).delete());

        technicalSupport().findViewById(R.id.knowledgeBase).performClick();
        KnowledgeBaseActivity page = (KnowledgeBaseActivity) AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView web = page.findViewById(R.id.fragment_full_screen_webview);
        assertEquals(BuildConfig.TELLALIO_HOME + "knowledge-base", shadowOf(web).getLastLoadedUrl());
        // With two history entries, the first back press goes back inside the web view and the
        // page stays; only the second one finishes the page.
        shadowOf(web).pushEntryToHistory(BuildConfig.TELLALIO_HOME + "knowledge-base");
        shadowOf(web).pushEntryToHistory(BuildConfig.TELLALIO_HOME + "knowledge-base#sleep");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // The suggestion page loads its own address under the same home URL.
        technicalSupport().findViewById(R.id.giveSuggestion).performClick();
        Activity suggestion = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(BuildConfig.TELLALIO_HOME + "suggestion",
                shadowOf((WebView) suggestion.findViewById(R.id.fragment_full_screen_webview)).getLastLoadedUrl());
    }

    /**
     * Taps the logo times times and pauses 600 ms after tap number pauseAfter. Because i starts at
     * 1, a pauseAfter of 0 never pauses.
     */
    private void tapLogo(int times, int pauseAfter) {
        for (int i = 1; i <= times; i++) {
            mSettings.findViewById(R.id.image_view_tellalio_logo).performClick();
            if (i == pauseAfter) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(600));
                AppHost.settle();
            }
        }
        AppHost.settle();
    }

    @Test
    public void opensTheSecretSettingsAfterSevenQuickTaps() throws Exception {
        assertEquals("Version " + BuildConfig.VERSION_NAME, ((TextView) open().findViewById(R.id.text_view_version)).getText().toString());
        // Six quick taps then a pause, and then 3 + 4 taps split by a pause, open nothing, so a
        // 600 ms pause restarts the count. Seven taps with no pause open the secret settings.
        tapLogo(6, 6);
        tapLogo(7, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapLogo(7, 0);
        assertEquals(SecretSettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsUnsavedEditsWhenRecreatedAndSizesEachPlacedRow() throws Exception {
        AppHost.bindServices();
        // Built through Robolectric's controller rather than AppHost.show so the same activity can
        // be recreated later.
        ActivityController<GeneralSettingsActivity> controller = Robolectric.buildActivity(GeneralSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralSettingsActivity.class)).setup();
        AppHost.settle();
        mSettings = controller.get();
        // Both option rows are sized to the calorie cell height.
        int height = mSettings.getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height);
        assertEquals(height, row("Units").getLayoutParams().height);
        assertEquals(height, row("Location from").getLayoutParams().height);
        ((EditText) mSettings.findViewById(R.id.edit_text_user_quote)).setText("Unsaved");
        // Recreation must keep text typed into the quote even though it has not been saved.
        controller.recreate();
        AppHost.settle();
        mSettings = controller.get();
        assertEquals("Unsaved", ((EditText) mSettings.findViewById(R.id.edit_text_user_quote)).getText().toString());
    }
}
