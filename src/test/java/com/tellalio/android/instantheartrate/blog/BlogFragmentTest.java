/*
 * Checks the blog panel on the heart-rate home, reached through MainViewGroupNewTest.open(). It
 * must list five articles with the crown on all but the first. Tapping the free article must open
 * its page, and tapping a crowned one must open the premium purchase screen and log an app event.
 * The panel must hide when the backend is unreachable. Once the settings popup's first item has
 * been chosen, the panel must stay hidden across pause, resume and a newly opened home. The cell
 * helper builds and binds holders straight from the adapter, so rows are read without relying on
 * the list's layout.
 */
package com.tellalio.android.instantheartrate.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.instantheartrate.view.MainViewGroupNewTest;
import com.tellalio.backend.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlogFragmentTest {

    /**
     * Creates a holder with view type 0 and binds it to the position, so any position can be
     * inspected whether or not the RecyclerView has laid it out. The unchecked cast assumes the
     * adapter produces BlogItemViewHolder.
     */
    private static BlogItemViewHolder cell(RecyclerView list, int position) {
        RecyclerView.Adapter<BlogItemViewHolder> adapter = (RecyclerView.Adapter<BlogItemViewHolder>) list.getAdapter();
        BlogItemViewHolder cell = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(cell, position);
        return cell;
    }

    @Test
    public void showsTheHeartHealthArticlesWithCrownsOpensThemAndHidesWithoutTheBackend() throws Exception {
        AppHost.signUp();
        AppHost.launch();
        Activity home = MainViewGroupNewTest.open();
        AppHost.settle();
        RecyclerView list = home.findViewById(R.id.fragment_blog_rv_panel);
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> crowns = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            crowns.add(cell(list, i).premium.getVisibility() == View.VISIBLE ? "crown" : "free");
        }
        // Only the first article is free; the other four carry the crown.
        assertEquals(List.of("free", "crown", "crown", "crown", "crown"), crowns);

        BlogItemViewHolder first = cell(list, 0);
        first.root.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuildConfig.TELLALIO_HOME + "blog/resting-heart-rate", page.getDataString());
        // Reads the opened page over the network and requires its text to contain the tapped
        // article's title, so the link and the title must belong to the same article.
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(first.articleTitle.getText()));
        }

        // Debug mode plus the APP_EVENTS behaviour makes the Facebook SDK log its app events,
        // which ShadowLog collects under the FacebookSDK.AppEvents tag. The finally turns debug
        // mode off even if the click throws.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            cell(list, 1).root.performClick();
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
        }
        assertTrue(AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) instanceof PremiumPurchaseActivity);
        boolean logged = false;
        // Any line naming the blog-open event is enough; |= keeps the flag set once one line
        // matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            logged |= item.msg.contains("AA_Blog Article Opened");
        }
        assertTrue(logged);

        // With the backend stopped, a newly opened home must hide the blog panel without closing
        // itself. The finally restarts the backend so the remaining steps can reach it.
        BackendServer.stop();
        try {
            Activity offline = MainViewGroupNewTest.open();
            AppHost.settle();
            assertEquals(View.GONE, offline.findViewById(R.id.fragment_blog_root).getVisibility());
            assertTrue(!offline.isFinishing());
        } finally {
            AppHost.startBackend();
        }

        home.findViewById(R.id.fragment_blog_setting).performClick();
        AppHost.settle();
        // Walks every window root. For a popup window it descends through first children until it
        // reaches the ListView of menu entries, then clicks entry 0. The assertions below require
        // that entry to hide the blog.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View popup = WindowManagerGlobal.getInstance().getRootView(name);
            while (name.startsWith("PopupWindow") && !(popup instanceof ListView)) {
                popup = ((ViewGroup) popup).getChildAt(0);
            }
            if (popup instanceof ListView) {
                ((ListView) popup).performItemClick(((ListView) popup).getChildAt(0), 0, 0);
            }
        }
        // Pausing and resuming must leave the panel hidden, and so must a home opened afterwards,
        // so the choice outlives this activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_blog_root).getVisibility());
        Activity again = MainViewGroupNewTest.open();
        AppHost.settle();
        assertEquals(View.GONE, again.findViewById(R.id.fragment_blog_root).getVisibility());
    }
}
