/*
 * Base for the web sections that show a full-screen page with a fixed section title and toolbar
 * buttons. On view creation it finds the action icon, the text button and the toolbar, sets the
 * icon's glyph and lets the subclass register its interceptors. It then installs a web client that
 * offers each finished page's URL to every interceptor in order. updateActionButtonsVisibility
 * applies the two show flags to the buttons.
 */
package com.tellalio.android.argus.webintegration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.webintegration.interceptors.UrlInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A web section of the app (groups, challenges): its title, an action button and a text button
 * in the toolbar, which its interceptors show or hide as its pages load.
 */
public abstract class BaseWebIntegrationFragment extends FullScreenWebViewFragment {

    protected View actionIcon;
    protected View textButton;
    protected View toolbar;
    protected boolean showActionButton;
    protected boolean showTextButton;
    protected List<UrlInterceptor> interceptors = new ArrayList<>();

    protected abstract CharSequence getActionIcon();

    protected abstract @StringRes int getTitle();

    protected abstract void setupUrlInterceptors();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        actionIcon = view.findViewById(R.id.fragment_full_screen_webview_action);
        textButton = view.findViewById(R.id.fragment_full_screen_webview_text_button);
        toolbar = view.findViewById(R.id.fragment_full_screen_webview_toolbar);
        ((TextView) actionIcon).setText(getActionIcon());
        // Runs before the client below is installed, so the interceptors are in the list by the
        // time any page reports finishing through it.
        setupUrlInterceptors();
        super.onViewCreated(view, savedInstanceState);
        // Installed after super.onViewCreated, so it replaces any client set there;
        // super.onPageFinished keeps the base client's handling before the interceptors run.
        getWebView().setWebViewClient(customWebClient = new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                for (UrlInterceptor interceptor : interceptors) {
                    // Every interceptor sees every URL, so a popup page whose path also matches
                    // can trigger two actions.
                    interceptor.intercept(url);
                }
            }
        });
        // The override below ignores its argument, so this just shows the section title.
        setTitle(null);
    }

    /**
     * The section's title, whatever the page's.
     */
    @Override
    public void setTitle(String title) {
        // Any title passed in, including one from a loaded page, is replaced by the subclass's
        // string resource.
        super.setTitle(getString(getTitle()));
    }

    protected void updateActionButtonsVisibility() {
        // GONE rather than INVISIBLE, so a hidden button frees its toolbar space.
        actionIcon.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
        textButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
    }
}
