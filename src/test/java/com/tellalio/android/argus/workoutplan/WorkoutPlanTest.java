/*
 * Exercises the workout plan screen and its player against a backend where each new user is
 * subscribed with a start offset in days. openPlan signs up a fresh user and shows the plan, and
 * play and finish step through the player and back. waitFor advances both the wall clock and
 * Robolectric's main looper so the player's timers tick. The tests cover the today card for a
 * current, made-up and rest day, the list order for each sort button, the free-play fallback
 * without a subscription, the rest and exercise countdowns, the check-in uploaded on finishing,
 * and how play reacts to no network or a stopped server.
 */
package com.tellalio.android.argus.workoutplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPlanTest {

    @Before
    public void media() {
        // Every media source the player opens is reported as 1000 ms long with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens the plan of a new user, subscribed from that many days on, or not at all. */
    private static Activity openPlan(Integer startInDays) throws Exception {
        Session me = AppHost.signUp();
        // A null offset skips subscribing, which leaves the screen in free-play mode; as the tests
        // show, 0 starts today, -1 yesterday and 2 the day after tomorrow.
        if (startInDays != null) {
            BackendServer.start(BuildConfig.API_ADDRESS).subscribe(me.getUserId(), startInDays);
        }
        return AppHost.show(new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> workouts(Activity screen, int list) {
        ListView rows = screen.findViewById(list);
        List<String> names = new ArrayList<>();
        // Starts after the header rows, which the list's wrapping adapter places first, and reads
        // each remaining item's workout name.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            names.add(((DataProgramWorkout) rows.getAdapter().getItem(i)).workoutName);
        }
        return names;
    }

    /** Lets the timers' seconds and the players' time pass until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 15-second limit is real time; each round sleeps 50 ms and then idles the main looper
        // by 50 ms, so timers on other threads and work posted to the looper both move forward.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("Timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void waitSeconds(int seconds) throws InterruptedException {
        // Waits on the wall clock, so 2 gives 2000 ms, while still idling the looper through
        // waitFor.
        long end = System.currentTimeMillis() + seconds * 1000L;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    private static int resource(ImageView image) {
        // The shadow remembers which drawable resource the image was built from, which lets tests
        // compare resource ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Plays the plan's workout from its play button, then the player's start. */
    private static Activity play(Activity plan) throws Exception {
        // The plan's play button opens the workout's details first; their play button starts the
        // player activity, which is shown and then started.
        plan.findViewById(R.id.btnPlay).performClick();
        AppHost.settle();
        plan.findViewById(R.id.workout_play).performClick();
        Activity player = AppHost.show(shadowOf(plan).getNextStartedActivity());
        player.findViewById(R.id.workout_start).performClick();
        return player;
    }

    private static void finish(Activity player, Activity plan) {
        // Finishing asks for confirmation; after the positive button is pressed the player must be
        // finishing, and backing out of the plan settles its refresh.
        player.findViewById(R.id.workout_finish).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(player.isFinishing());
        plan.onBackPressed();
        AppHost.settle();
    }

    @Test
    public void showsTodaysWorkoutSortsTheProgramAndGivesFreePlayWithoutSchedule() throws Exception {
        Activity plan = openPlan(0);
        assertEquals("First Workout Today", text(plan, R.id.lblTodayWorkout));
        // The card breaks the workout name after the hyphen, while the list shows it whole.
        assertEquals("Core-\nBlast", text(plan, R.id.lblTodayWorkoutName));
        assertEquals("20 mins, 150 cal", text(plan, R.id.lblTodayWorkoutCalorie));
        assertTrue(plan.findViewById(R.id.lblTodayWorkoutCalorie).isShown());
        assertEquals(Arrays.asList("Core-Blast", "Leg Day", "Full Body", "Fitness Test"), workouts(plan, R.id.list));
        // Each sort button reorders the same four workouts; radioGroupButton3 gives alphabetical
        // order.
        plan.findViewById(R.id.radioGroupButton0).performClick();
        assertEquals(Arrays.asList("Fitness Test", "Core-Blast", "Leg Day", "Full Body"), workouts(plan, R.id.list));
        plan.findViewById(R.id.radioGroupButton1).performClick();
        assertEquals(Arrays.asList("Fitness Test", "Leg Day", "Core-Blast", "Full Body"), workouts(plan, R.id.list));
        plan.findViewById(R.id.radioGroupButton3).performClick();
        assertEquals(Arrays.asList("Core-Blast", "Fitness Test", "Full Body", "Leg Day"), workouts(plan, R.id.list));
        // Background work is held while a second plan screen is built and sorted, so the sort runs
        // before the data arrives; after the latch is released, the list must still hold exactly
        // four workouts.
        CountDownLatch busy = AppHost.holdBackgroundWork();
        Activity early = Robolectric.buildActivity(WorkoutPlanActivity.class).setup().get();
        early.findViewById(R.id.radioGroupButton0).performClick();
        busy.countDown();
        AppHost.settle();
        assertEquals(4, workouts(early, R.id.list).size());

        Activity free = openPlan(null);
        // Without a subscription, an alert says that no schedule is subscribed, and the free-play
        // list shows the workouts in the default order.
        assertEquals(free.getString(R.string.no_subscribed_schedule), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(free.findViewById(R.id.free_play_layout).isShown());
        assertEquals(Arrays.asList("Core-Blast", "Leg Day", "Full Body", "Fitness Test"), workouts(free, R.id.free_play_list));
    }

    @Test
    public void playsCountsPausesSkipsAndLogsTheWorkoutAsDone() throws Exception {
        Activity plan = openPlan(0);
        Activity player = play(plan);
        List<String> countdown = new ArrayList<>();
        // Records each distinct non-empty rest label as it appears until the first exercise shows,
        // so the rest countdown must run from 00:03 down to 00:00 in that order.
        waitFor(() -> {
            String shown = text(player, R.id.workout_rest_label);
            if (!shown.isEmpty() && !countdown.contains(shown)) {
                countdown.add(shown);
            }
            return text(player, R.id.workout_exercise).equals("High knees");
        });
        assertEquals(Arrays.asList("00:03", "00:02", "00:01", "00:00"), countdown);
        assertFalse(player.findViewById(R.id.workout_rest_layout).isShown());
        String loaded = text(player, R.id.workout_time);
        // The elapsed time must move past its first reading; the readings are compared as strings,
        // so they are expected to keep one width, as 00:05 after 00:04.
        waitFor(() -> text(player, R.id.workout_time).compareTo(loaded) > 0);

        // While paused, the time stays the same across two seconds; after resuming, it changes.
        player.findViewById(R.id.workout_pause).performClick();
        String paused = text(player, R.id.workout_time);
        waitSeconds(2);
        assertEquals(paused, text(player, R.id.workout_time));
        player.findViewById(R.id.workout_resume).performClick();
        waitFor(() -> !text(player, R.id.workout_time).equals(paused));

        // Skipping moves at once to the next exercise.
        player.findViewById(R.id.workout_skip).performClick();
        assertEquals("Push-ups", text(player, R.id.workout_exercise));
        player.findViewById(R.id.workout_music_open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With the music panel open, every shown child of the control bar and of the music
        // buttons' row must show its text in full; hidden children are never cast, so only shown
        // ones need to be text views.
        for (ViewGroup buttons : new ViewGroup[]{player.findViewById(R.id.workout_controls),
                (ViewGroup) player.findViewById(R.id.workout_music_previous).getParent()}) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                assertTrue(!buttons.getChildAt(i).isShown() || AppHost.showsWhole((TextView) buttons.getChildAt(i)));
            }
        }
        finish(player, plan);
        // Finishing uploads a workout check-in whose note is the workout's name, and the plan's
        // card then shows the done mark and the do-again play background.
        List<CheckIn> received = API.getInstance().callRequest(new CheckInsDownloadRequest());
        assertTrue(received.stream().anyMatch(c -> "workout".equals(c.getSubtype()) && "Core-Blast".equals(c.getNote())));
        assertEquals(R.drawable.workout_complete, resource(plan.findViewById(R.id.imgTodayCheck)));
        assertEquals(R.drawable.workout_do_again, shadowOf(plan.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aWorkoutMadeUpForAPastDayShowsDone() throws Exception {
        Activity plan = openPlan(-1);
        // A subscription started yesterday leaves the first workout to make up; after it is played
        // with one skip and finished, the card keeps that title and shows the done mark.
        assertEquals("Make Up Your First Workout", text(plan, R.id.lblTodayWorkout));
        Activity player = play(plan);
        player.findViewById(R.id.workout_skip).performClick();
        finish(player, plan);
        assertEquals("Make Up Your First Workout", text(plan, R.id.lblTodayWorkout));
        assertEquals(R.drawable.workout_complete, resource(plan.findViewById(R.id.imgTodayCheck)));
    }

    @Test
    public void aRestDayNamesTheNextWorkoutAndPlayNeedsTheConnectionAndTheServer() throws Exception {
        Activity rest = openPlan(2);
        // The expected weekday is now plus two days, that is plus 172 800 000 ms, in the default
        // locale's short form.
        String day = new SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 2 * 86400000L);
        assertEquals("First Workout Day After Tomorrow (" + day + ")", text(rest, R.id.lblTodayWorkouttext));
        assertFalse(rest.findViewById(R.id.btnPlay).isShown());
        // The rest image is one of four backgrounds; a second screen opened a second later is only
        // checked to use one of the same four, not the same one.
        List<Integer> backgrounds = Arrays.asList(R.drawable.program_rest_bg_1, R.drawable.program_rest_bg_2,
                R.drawable.program_rest_bg_3, R.drawable.program_rest_bg_4);
        assertTrue(backgrounds.contains(resource(rest.findViewById(R.id.ivWorkout))));
        Activity again = AppHost.show(new Intent(RuntimeEnvironment.getApplication(), WorkoutPlanActivity.class));
        waitSeconds(1);
        assertTrue(backgrounds.contains(resource(again.findViewById(R.id.ivWorkout))));

        Activity plan = openPlan(0);
        ConnectivityManager connectivity = (ConnectivityManager) plan.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, play shows the connection alert instead of starting, and sorting
        // still works afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        plan.findViewById(R.id.btnPlay).performClick();
        assertEquals(plan.getString(R.string.internet_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        plan.findViewById(R.id.radioGroupButton3).performClick();
        assertEquals("Core-Blast", workouts(plan, R.id.list).get(0));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, play fails after settling; the backend is
        // then restarted, and play must be enabled with no dialog left showing.
        BackendServer.stop();
        plan.findViewById(R.id.btnPlay).performClick();
        AppHost.settle();
        AppHost.startBackend();
        assertTrue(plan.findViewById(R.id.btnPlay).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFitnessTestPlaysEachExerciseForAMinute() throws Exception {
        Activity free = openPlan(null);
        ListView list = free.findViewById(R.id.free_play_list);
        // Clicks the fourth row view of the free-play list and plays it; the set is labelled
        // Fitness test, and its first exercise counts down from a minute, reaching 00:59.
        list.getChildAt(3).performClick();
        AppHost.settle();
        free.findViewById(R.id.workout_play).performClick();
        Activity player = AppHost.show(shadowOf(free).getNextStartedActivity());
        player.findViewById(R.id.workout_start).performClick();
        waitFor(() -> text(player, R.id.workout_exercise).equals("Push-ups"));
        assertEquals("Fitness test", text(player, R.id.workout_set));
        waitFor(() -> text(player, R.id.workout_reps).equals("00:59"));
    }
}
