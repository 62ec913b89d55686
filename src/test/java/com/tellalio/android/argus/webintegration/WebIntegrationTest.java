/*
 * Opens the groups and challenges sections through deep links and checks how their web fragment
 * sets its buttons, toolbar and refresh state as pages load. fetch and create read and write the
 * server at TELLALIO_HOME over plain HTTP. load() reports a finished page to the fragment's
 * WebViewClient, because Robolectric's WebView only records the addresses it is asked to load.
 * mPage holds the fragment of the section opened most recently.
 */
package com.tellalio.android.argus.webintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.webintegration.challenges.ChallengesActivity;
import com.tellalio.android.argus.webintegration.groups.GroupsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebIntegrationTest {

    private static final String HOME = BuildConfig.TELLALIO_HOME;
    private BaseWebIntegrationFragment mPage;

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
    }

    private Activity open(String link) throws Exception {
        // Wraps the link in the app's deep-link scheme, so "groups" becomes SCHEME + "://groups",
        // and sends it to ParseDeepLinkActivity; AppHost.show returns the section activity it
        // leads to, whose fragment sits in android.R.id.content.
        Activity section = AppHost.show(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.SCHEME + "://" + link))
                .setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class));
        mPage = (BaseWebIntegrationFragment) ((AppCompatActivity) section).getSupportFragmentManager().findFragmentById(android.R.id.content);
        return section;
    }

    /**
     * The page as the stand-in serves it; a form's fields are posted.
     */
    private static String fetch(String address, String form) throws Exception {
        // A null form makes a plain GET; otherwise the fields are sent UTF-8 encoded as a
        // url-encoded body, and the reply body is read whole as UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates through the page's form; the address of the page it goes on to.
     */
    private static String create(String kind, String name) throws Exception {
        // Only spaces are turned into plus signs, so "Night owls" is sent as name=Night+owls; the
        // target of the reply's location.replace('/...') call, without its leading slash, is
        // joined to HOME, so a target of '/groups/7' gives HOME + "groups/7".
        Matcher next = Pattern.compile("location.replace\\('/(.+?)'\\)").matcher(fetch(HOME + kind, "name=" + name.replace(' ', '+')));
        assertTrue(next.find());
        return HOME + next.group(1);
    }

    /**
     * The WebView loaded the page.
     */
    private void load(String address) {
        WebView web = mPage.getWebView();
        // Calls onPageFinished directly with the address; the fragment sets its views in response
        // to that call.
        shadowOf(web).getWebViewClient().onPageFinished(web, address);
    }

    private int visibility(int id) {
        return mPage.getView().findViewById(id).getVisibility();
    }

    @Test
    public void groupsAndChallengesPagesShowWhatIsMadeAndSetTheirButtons() throws Exception {
        Activity groups = open("groups");
        assertTrue(groups instanceof GroupsActivity);
        // The section's fragment asks the WebView for its page at once, and Robolectric keeps that
        // request as the last loaded URL.
        assertEquals(HOME + "groups", shadowOf(mPage.getWebView()).getLastLoadedUrl());
        assertTrue(fetch(HOME + "groups", null).contains("<h1>Groups</h1>"));
        load(HOME + "groups");
        assertEquals(View.VISIBLE, visibility(R.id.fragment_full_screen_webview_action));
        assertEquals("Groups", ((TextView) groups.findViewById(R.id.activity_with_fragment_toolbar_textview)).getText().toString());
        SwipeRefreshLayout swipe = mPage.getView().findViewById(R.id.fragment_full_screen_swipe_layout);
        // Refreshing is switched on by hand so that the bridge call below has something to end.
        swipe.setRefreshing(true);
        for (String page : new String[]{fetch(HOME + "groups", null), fetch(HOME + "challenges", null)}) {
            assertTrue(page.contains("window.reloader={refreshSoundscapes:") && page.contains("NativeBridge.onLoadingFinished()"));
        }
        Object bridge = shadowOf(mPage.getWebView()).getJavascriptInterface("NativeBridge");
        // The bridge object's class need not be public, so its public method is made accessible
        // before it is invoked reflectively from this package.
        java.lang.reflect.Method loaded = bridge.getClass().getMethod("onLoadingFinished");
        loaded.setAccessible(true);
        loaded.invoke(bridge);
        AppHost.settle();
        assertTrue(!swipe.isRefreshing());
        // The action button on the list page runs the page's popup script through a javascript:
        // URL instead of navigating.
        mPage.getView().findViewById(R.id.fragment_full_screen_webview_action).performClick();
        assertEquals("javascript:openCreateGroupPopup()", shadowOf(mPage.getWebView()).getLastLoadedUrl());
        // A popup page hides the toolbar and disables swipe-to-refresh.
        load(HOME + "groups/new?popup=1");
        assertEquals(View.GONE, visibility(R.id.fragment_full_screen_webview_toolbar));
        assertTrue(!mPage.getView().findViewById(R.id.fragment_full_screen_swipe_layout).isEnabled());

        String group = create("groups", "Night owls");
        assertTrue(fetch(group, null).contains("<h1>Night owls</h1>"));
        assertTrue(fetch(HOME + "groups", null).contains("Night owls"));
        // A group's own page hides the create button and brings the toolbar back; the pending list
        // hides the button as well.
        load(group);
        assertEquals(View.GONE, visibility(R.id.fragment_full_screen_webview_action));
        assertEquals(View.VISIBLE, visibility(R.id.fragment_full_screen_webview_toolbar));
        load(HOME + "groups");
        load(HOME + "groups/pending");
        assertEquals(View.GONE, visibility(R.id.fragment_full_screen_webview_action));

        // The singular link "challenge" still opens the challenges section at its plural address.
        assertTrue(open("challenge") instanceof ChallengesActivity);
        assertEquals(HOME + "challenges", shadowOf(mPage.getWebView()).getLastLoadedUrl());
        String challenge = create("challenges", "Early to bed");
        load(HOME + "challenges");
        assertEquals(View.VISIBLE, visibility(R.id.fragment_full_screen_webview_action));
        // A challenge page hides both the create button and the text button; its invite page shows
        // the text button, and clicking it calls the page's finishInvitingFriends through a
        // javascript: URL.
        load(challenge);
        assertEquals(View.GONE, visibility(R.id.fragment_full_screen_webview_action));
        assertEquals(View.GONE, visibility(R.id.fragment_full_screen_webview_text_button));
        assertTrue(fetch(challenge + "/invite", null).contains("finishInvitingFriends"));
        load(challenge + "/invite");
        assertEquals(View.VISIBLE, visibility(R.id.fragment_full_screen_webview_text_button));
        mPage.getView().findViewById(R.id.fragment_full_screen_webview_text_button).performClick();
        assertEquals("javascript:finishInvitingFriends()", shadowOf(mPage.getWebView()).getLastLoadedUrl());
    }
}
