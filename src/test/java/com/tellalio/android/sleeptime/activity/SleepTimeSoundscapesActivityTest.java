/*
 * Tests the soundscapes screen. It covers which sounds are listed and how each row shows them,
 * loading and caching the catalogue, downloading after the storage permission, previewing,
 * choosing a sound, premium gating, and playing the saved choice when a night starts. A
 * Robolectric create listener records every MediaPlayer made, and playing() searches those for one
 * started on a given file, so playback is judged by player state. rows() turns the list into
 * strings such as "Waves crown download" so whole lists compare in one assertion. The night part
 * reuses NightActivityTest's startNight and sleep.
 */
package com.tellalio.android.sleeptime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.NightActivityTest;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.tellalio.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeSoundscapesActivityTest {

    /**
     * Collects every player created during one test; JUnit makes a new instance, and so a new
     * list, for each test method.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void signUp() throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so any file can
        // play and a preview finishes after about one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        AppHost.resetDexter();
        AppHost.signUp();
    }

    /**
     * Runs the screen through resume and settles pending work, so the list is filled before rows()
     * reads it.
     */
    private static ActivityController<SleepTimeSoundscapesActivity> open() {
        ActivityController<SleepTimeSoundscapesActivity> screen = Robolectric.buildActivity(SleepTimeSoundscapesActivity.class).setup();
        AppHost.settle();
        return screen;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.soundscapes_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Each row as its title, crown, radio button and icon show it.
     */
    private static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        ListView list = screen.findViewById(R.id.soundscapes_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(screen, i);
            CompoundButton radio = row.findViewById(R.id.soundscape_radio);
            String icon = ((TextView) row.findViewById(R.id.soundscape_play_pause_download)).getText().toString();
            // Maps the icon glyph back to its name through the icon map; a glyph matching none of
            // the three names is kept as it is.
            for (String name : new String[]{"download", "play", "pause"}) {
                icon = icon.equals(ArgusIconMap.getInstance().get(name)) ? name : icon;
            }
            // Builds the row text from the title, then " crown" if the crown shows, then " (x)" or
            // " ( )" for a visible checked or unchecked radio, then the icon name. This gives
            // "Rain ( ) download", while a hidden radio adds nothing, giving "Waves crown
            // download".
            rows.add(((TextView) row.findViewById(R.id.soundscape_title)).getText()
                    + (row.findViewById(R.id.soundscape_crown).getVisibility() == View.VISIBLE ? " crown" : "")
                    + (radio.getVisibility() != View.VISIBLE ? "" : radio.isChecked() ? " (x)" : " ( )") + " " + icon);
        }
        return rows;
    }

    private static void click(Activity screen, int position, int view) {
        row(screen, position).findViewById(view).performClick();
        AppHost.settle();
    }

    /**
     * The player that plays the file, if one does.
     */
    private MediaPlayer playing(String file) {
        for (MediaPlayer player : mPlayers) {
            ShadowMediaPlayer shadow = shadowOf(player);
            // Counts a player only in the STARTED state on this file's data source; a paused,
            // stopped or finished player on the same file does not count.
            if (shadow.getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(file).equals(shadow.getDataSource())) {
                return player;
            }
        }
        return null;
    }

    private static void turnPremium() throws Exception {
        // Registers a one-month receipt with the API and rechecks the session's status, making the
        // user premium without going through the purchase screen.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
    }

    @Test
    public void opensFromTheMainMenuWithCrownsLoadsAfterAPauseKeepsTheCatalogueAndSaysWhenOffline() throws Exception {
        Activity main = AppHost.launch();
        shadowOf(main).clickMenuItem(R.id.action_soundscapes);
        Activity screen = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen instanceof SleepTimeSoundscapesActivity);
        // For a free user only Rain has a radio; Waves and Forest carry crowns instead, and none
        // is downloaded yet.
        assertEquals(Arrays.asList("Rain ( ) download", "Waves crown download", "Forest crown download"), rows(screen));

        // A screen paused straight after its first resume and then resumed must still show all
        // three rows.
        ActivityController<SleepTimeSoundscapesActivity> paused = Robolectric.buildActivity(SleepTimeSoundscapesActivity.class)
                .create().start().resume().pause();
        AppHost.settle();
        paused.resume();
        AppHost.settle();
        assertEquals(3, rows(paused.get()).size());

        BackendServer.stop();
        try {
            // With the backend stopped, the cached catalogue still gives three rows. Emptying the
            // cache leaves none and shows the offline toast.
            assertEquals(3, rows(open().get()).size());
            new SoundscapesSettings().saveCachedSoundscapes("");
            ShadowToast.reset();
            assertEquals(0, rows(open().get()).size());
            assertEquals(screen.getString(R.string.soundscapes_offline), ShadowToast.getTextOfLatestToast());
            // A local server on the API's port answers 200 with an HTML page instead of a
            // catalogue, and the screen must show no rows.
            HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(BuildConfig.API_ADDRESS).getPort()), 0);
            gateway.createContext("/", exchange -> {
                byte[] page = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            gateway.start();
            try {
                assertEquals(0, rows(open().get()).size());
            } finally {
                gateway.stop(0);
            }
        } finally {
            AppHost.startBackend();
        }
        // With the backend back, the catalogue loads again.
        assertEquals(3, rows(open().get()).size());
    }

    @Test
    public void downloadsAfterThePermissionThenPlaysAndStops() throws Exception {
        Activity screen = open().get();
        click(screen, 0, R.id.soundscape_preview);
        // Answering the storage prompt lets the first preview go ahead, so Rain is downloaded and
        // starts playing.
        AppHost.answerPrompt(true, false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String rain = SoundscapeMusicData.localPath("rain.wav");
        assertTrue(playing(rain) != null);
        assertEquals("Rain ( ) pause", rows(screen).get(0));

        // A second preview click stops Rain and a third starts it again. Since every source lasts
        // 1000 ms, it has finished after two simulated seconds and the icon is back to play.
        click(screen, 0, R.id.soundscape_preview);
        assertEquals(null, playing(rain));
        assertEquals("Rain ( ) play", rows(screen).get(0));

        click(screen, 0, R.id.soundscape_preview);
        assertEquals("Rain ( ) pause", rows(screen).get(0));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        AppHost.settle();
        assertEquals(null, playing(rain));
        assertEquals("Rain ( ) play", rows(screen).get(0));
    }

    @Test
    public void choosesTheFreeSoundscapeAndOffersPremiumForTheOthers() throws Exception {
        grantStorage();
        Activity screen = open().get();
        click(screen, 0, R.id.soundscape_radio);
        // A newly opened screen shows the saved choice. Only the first eight characters, "Rain
        // (x)", are compared, because the icon depends on the download state.
        assertEquals("Rain (x)", rows(open().get()).get(0).substring(0, 8));

        // Tapping a crown opens the purchase screen and leaves the saved choice on Rain.
        click(screen, 1, R.id.soundscape_crown);
        assertEquals(PremiumPurchaseActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SoundscapeMusicData.localPath("rain.wav"), new SoundscapesSettings().getSoundscapeFilePath());

        turnPremium();
        screen = open().get();
        // Once premium, choosing Waves checks its radio, saves its path and plays it, while the
        // already downloaded Rain shows play.
        click(screen, 1, R.id.soundscape_radio);
        assertEquals(Arrays.asList("Rain ( ) play", "Waves (x) pause", "Forest ( ) download"), rows(screen));
        assertEquals(SoundscapeMusicData.localPath("waves.wav"), new SoundscapesSettings().getSoundscapeFilePath());
    }

    @Test
    public void dropsTheCrownsWhenTheUserTurnsPremium() throws Exception {
        Activity screen = open().get();
        turnPremium();
        // The open screen drops its crowns and shows a radio on every row without being reopened.
        assertEquals(Arrays.asList("Rain ( ) download", "Waves ( ) download", "Forest ( ) download"), rows(screen));
    }

    @Test
    public void keepsItsSettingsAndPlaysTheChoiceFromTheNightsStartForItsDuration() throws Exception {
        grantStorage();
        ActivityController<SleepTimeSoundscapesActivity> controller = open();
        Activity screen = controller.get();
        click(screen, 0, R.id.soundscape_radio);
        SeekBar volume = screen.findViewById(R.id.soundscapes_volume);
        // Calls the listener directly as a user drag would, with fromUser true, setting volume 40;
        // the night later plays at 0.4.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        ((Spinner) screen.findViewById(R.id.soundscapes_duration)).setSelection(0);
        // Selection 0 of the duration spinner reads "15 minutes", and start-when-alarm-set is
        // switched on. All three settings must survive the screen being destroyed and reopened.
        screen.findViewById(R.id.soundscapes_start_when_alarm_set).performClick();
        AppHost.settle();
        controller.pause().stop().destroy();
        controller = open();
        screen = controller.get();
        assertEquals(40, ((SeekBar) screen.findViewById(R.id.soundscapes_volume)).getProgress());
        assertEquals("15 minutes", ((Spinner) screen.findViewById(R.id.soundscapes_duration)).getSelectedItem());
        assertTrue(((CompoundButton) screen.findViewById(R.id.soundscapes_start_when_alarm_set)).isChecked());
        controller.pause().stop().destroy();

        String rain = SoundscapeMusicData.localPath("rain.wav");
        // With start-when-alarm-set on, starting a night plays Rain looping at 0.4. After 14
        // minutes the same player is still going, and after the fifteenth minute it has stopped.
        ActivityController<NightActivity> night = NightActivityTest.startNight(NightActivityTest.WAKE_UP_HOUR, 45, null);
        MediaPlayer player = playing(rain);
        assertTrue(player.isLooping());
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        NightActivityTest.sleep(14);
        assertEquals(player, playing(rain));
        NightActivityTest.sleep(1);
        assertEquals(null, playing(rain));
        night.get().findViewById(R.id.night_stop).performClick();
        AppHost.settle();

        // A second night with the same settings starts Rain again, and stopping the night stops
        // it; the first night's player must not be playing either.
        night = NightActivityTest.startNight(NightActivityTest.WAKE_UP_HOUR, 45, null);
        assertTrue(playing(rain) != null);
        night.get().findViewById(R.id.night_stop).performClick();
        AppHost.settle();
        assertEquals(null, playing(rain));
        assertFalse(player.isPlaying());
    }
}
