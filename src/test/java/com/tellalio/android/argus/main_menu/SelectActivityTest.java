/*
 * Covers the activity picker opened from the main screen's add menu: its category buttons, the
 * user's own and popular activity groups, name search, and the hand-off to an entry screen or the
 * movement picker. rows() reads the titles of one group's rows so that groups and search results
 * can be compared as lists.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /**
     * The titles of a definition group's rows.
     */
    static List<String> rows(View group) {
        List<String> titles = new ArrayList<>();
        // Child 0 of a group is its header, e.g. "2 results" in the search group, so rows start at
        // index 1.
        for (int i = 1; i < ((ViewGroup) group).getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) group).getChildAt(i).findViewById(R.id.activity_definition_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void filtersByNameListsTheUsersActivitiesAndOpensTheirEntry() throws Exception {
        CheckIn weight = CheckIn.create("weight", null);
        weight.setProperty("timestamp", System.currentTimeMillis() - 3600000L);
        // A weight check-in an hour old and an activity check-in of "run" supply the two entries
        // expected in the user's group, with Running listed before Body weight.
        new CheckInsDatabase().insertOrReplace(Arrays.asList(weight, CheckIn.create("activity", "run")));
        AppHost.signUp();
        MainActivity main = (MainActivity) AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_add_check_in);
        SelectActivity select = (SelectActivity) AppHost.show(shadowOf(main).getNextStartedActivity());
        for (int button : new int[]{R.id.status_button, R.id.eat_button, R.id.move_button, R.id.workout_button, R.id.sleep_button}) {
            assertTrue(AppHost.showsWhole(select.findViewById(button)));
        }
        assertEquals(Arrays.asList("Running", "Body weight"), rows(select.findViewById(R.id.user_select_view_group)));
        assertEquals(Arrays.asList("Water", "Running", "Walking", "Heart rate"), rows(select.findViewById(R.id.popular_view_group)));

        ((EditText) select.findViewById(R.id.fragment_select_activity_edittext)).setText("WA");
        // "WA" is matched regardless of case: Water and Walking match while Running and Heart rate
        // do not, and during the search the normal content is gone.
        View search = select.findViewById(R.id.search_view_group);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.content).getVisibility());
        assertEquals(Arrays.asList("Water", "Walking"), rows(search));
        assertEquals("2 results", ((TextView) ((ViewGroup) search).getChildAt(0)).getText().toString());

        ((ViewGroup) search).getChildAt(2).performClick();
        // Child 2 is the second result after the header, Walking; tapping it opens the entry
        // screen titled with that name and finishes the picker.
        UserActivityResolverActivity entry = (UserActivityResolverActivity) AppHost.show(
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Walking", entry.getTitle().toString());
        assertTrue(select.isFinishing());

        // A fresh picker is built because the first one has finished; its move button must open
        // SelectMovableActivity.
        select = (SelectActivity) AppHost.show(new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class));
        select.findViewById(R.id.move_button).performClick();
        assertEquals(SelectMovableActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
