/*
 * Tests the completion step that follows entering a check-in, against a user signed up before each
 * test. answer takes the activity the completion screen started for a result, runs it, checks that
 * it finished and returns its result intent to the completion screen. One test walks through note,
 * privacy, tags, a tagged friend and a nearby place, then reads the saved workout from the local
 * database. The other feeds gallery results into the completion fragment and checks which picture
 * is kept and how it was resized.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInUploadRequest;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.check_ins.gps.PickPlaceActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.community.FriendsActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CompletionActivityTest {

    /**
     * The session is needed to befriend a second user on the backend; the completion field is set
     * by each test before answer is used.
     */
    private Session mSession;
    private CompletionActivity mCompletion;

    @Before
    public void signUp() throws Exception {
        AppHost.resetDexter();
        mSession = AppHost.signUp();
    }

    /**
     * Runs the screen that the completion step opened for a result, and hands its result back.
     */
    private <T extends Activity> void answer(Class<T> screen, ScreenUse<T> use) throws Exception {
        // Reads the next activity started for a result and fails if it is not the expected class.
        ShadowActivity.IntentForResult request = shadowOf(mCompletion).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, request.intent).setup().get();
        AppHost.settle();
        use.use(activity);
        assertTrue(activity.isFinishing());
        // The result is always handed back as RESULT_OK with the intent the screen left, and the
        // completion screen settles before the next step.
        shadowOf(mCompletion).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        AppHost.settle();
    }

    /**
     * Lets each call of answer act on the opened screen with its own type.
     */
    private interface ScreenUse<T> {
        void use(T activity) throws Exception;
    }

    private static void clickGridCell(GridView grid, int position) {
        // Clicks the tag cell inside the view the adapter builds for that position, not the grid
        // item itself.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.tag_element_cell).performClick();
    }

    @Test
    public void keepsNotePrivacyTagsFriendAndPlaceWithTheCheckIn() throws Exception {
        // A second user is signed up and befriended so the friends list has one entry to tag.
        Session friend = API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null));
        BackendServer.start(BuildConfig.API_ADDRESS).befriend(mSession.getUserId(), friend.getUserId());
        // An earlier walking check-in with a named place near the simulated location gives the
        // place picker one saved place to offer.
        CheckIn earlier = CheckIn.create("activity", "walking");
        Map<String, Object> park = new HashMap<>();
        park.put("name", "Riverside park");
        park.put("latitude", 46.0501);
        park.put("longitude", 14.5001);
        earlier.setProperty("place", park);
        API.getInstance().callRequest(new CheckInUploadRequest(earlier));
        // Fine location is granted and a GPS fix at 46.05, 14.5 is simulated, close to the park at
        // 46.0501, 14.5001.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.05);
        here.setLongitude(14.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        UserActivityResolverActivity.start(RuntimeEnvironment.getApplication(),
                ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout"), null);
        Activity entry = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Pressing next with no value shows the message and starts nothing; only after 30 is
        // entered does next open the completion screen.
        entry.findViewById(R.id.resolver_next).performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.resolver_message).getVisibility());
        assertNull(shadowOf(entry).getNextStartedActivity());
        ((EditText) entry.findViewById(R.id.resolver_value)).setText("30");
        entry.findViewById(R.id.resolver_next).performClick();
        mCompletion = (CompletionActivity) AppHost.show(shadowOf(entry).getNextStartedActivity());
        // the rows' go-to arrow points right: its wide end on the left
        Drawable arrow = ((ImageButton) mCompletion.findViewById(R.id.completion_activity_tag_arrow)).getDrawable();
        // The arrow is drawn into a 24 by 24 bitmap; pixel 5,6 must be drawn and pixel 18,6 must
        // be transparent.
        Bitmap drawn = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        arrow.setBounds(0, 0, 24, 24);
        arrow.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(5, 6)) > 0 && Color.alpha(drawn.getPixel(18, 6)) == 0);

        ((EditText) mCompletion.findViewById(R.id.completion_fragment_note)).setText("Felt strong");
        mCompletion.findViewById(R.id.completion_fragment_private_settings_private).performClick();

        mCompletion.findViewById(R.id.completion_activity_tag_container).performClick();
        AppHost.settle();
        // The tag dialog is found by its fragment tag after the click and settle.
        DialogFragment tags = (DialogFragment) mCompletion.getSupportFragmentManager().findFragmentByTag("AddTagsDialogFragment");
        GridView grid = tags.getView().findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        // Cells 0 and 3 are clicked; the saved tags below are gym and the custom Hill sprints, so
        // one of these cells opens the custom tag screen.
        clickGridCell(grid, 0);
        clickGridCell(grid, 3);
        answer(AddCustomTagActivity.class, custom -> {
            ((EditText) custom.findViewById(R.id.custom_tag_text)).setText("Hill sprints");
            custom.findViewById(R.id.custom_tag_ok).performClick();
        });
        tags.getView().findViewById(R.id.dialog_fragment_add_tags_ok).performClick();

        mCompletion.findViewById(R.id.tag_friends_container).performClick();
        answer(FriendsActivity.class, friends -> {
            ListView list = friends.findViewById(R.id.friends_list);
            // The first friend is picked by position before done returns the choice.
            list.performItemClick(list, 0, 0);
            friends.findViewById(R.id.friends_done).performClick();
        });

        mCompletion.findViewById(R.id.tag_locations_container).performClick();
        answer(PickPlaceActivity.class, picker -> {
            ListView places = picker.findViewById(R.id.place_list);
            // Exactly one place is offered, the park from the earlier check-in, and it is picked.
            assertEquals(1, places.getAdapter().getCount());
            places.performItemClick(places, 0, 0);
        });

        mCompletion.findViewById(R.id.toolbar_accept_button).performClick();
        AppHost.settle();
        CheckInsCursor cursor = new CheckInsDatabase().queryByType("activity", "workout", null);
        ICheckIn run = cursor.getObjectAtPosition(0);
        cursor.close();
        // The 30 entered becomes a duration of 1800.0, which is 30 × 60.
        assertEquals(1800.0, run.getDuration(), 0);
        assertEquals("Felt strong", run.getNote());
        // Choosing private stores privacy as 1 among the primary values.
        assertEquals(1, run.getPrimaryValues().get("privacy"));
        assertEquals(Arrays.asList("gym", "Hill sprints"), run.getSecondaryValues().get("tags"));
        List<?> tagged = (List<?>) run.getSecondaryValues().get("tagged_users");
        assertEquals(friend.getUserId(), ((Map<?, ?>) tagged.get(0)).get("id"));
        assertEquals("Riverside park", run.getPropertyAsMap("place").get("name"));
        // The custom tag is also kept in the activity_workout preferences under MAP_KEY, so it is
        // offered again for that activity type.
        assertEquals(Collections.singleton("Hill sprints"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("activity_workout", 0).getStringSet("MAP_KEY", null));
    }

    @Test
    public void keepsTheLastGalleryPictureThatCouldBeResized() throws Exception {
        CheckIn weight = CheckIn.create("weight", null);
        weight.setProperty("value", 70.5);
        CompletionActivity.start(RuntimeEnvironment.getApplication(), weight);
        mCompletion = (CompletionActivity) AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Fragment fragment = mCompletion.getSupportFragmentManager().findFragmentByTag(CompletionFragment.TAG);
        ViewSwitcher photo = mCompletion.findViewById(R.id.completion_activity_viewswitcher);
        // The gallery picture is a 1280 by 960 PNG written to the app's external files folder and
        // passed in as a file URI.
        File gallery = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File picture = new File(gallery, "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 5255 is the one the fragment reads gallery results from; a decoded picture
        // switches the view to its second child.
        fragment.onActivityResult(5255, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, photo.getDisplayedChild());
        File notAPicture = new File(gallery, "notes.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // A file that does not decode as a picture does not replace the earlier one, so the saved
        // check-in keeps beach.png's resized copy.
        fragment.onActivityResult(5255, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        mCompletion.findViewById(R.id.toolbar_accept_button).performClick();
        AppHost.settle();
        CheckInsCursor cursor = new CheckInsDatabase().queryByType("weight", null, null);
        String kept = (String) cursor.getObjectAtPosition(0).getSecondaryValues().get("image");
        cursor.close();
        Bitmap resized = BitmapFactory.decodeFile(Uri.parse(kept).getPath());
        // The kept copy is 640 by 640, so the resize does not keep the 1280 by 960 proportions.
        assertEquals(640, resized.getWidth());
        assertEquals(640, resized.getHeight());
    }
}
