/*
 * Shows a groups web page in a full-screen web view and adjusts the native toolbar, action button
 * and pull-to-refresh as the page navigates, through the URL interceptors set up in
 * setupUrlInterceptors. When the page asks for a file, showChooseDialog stores a pending Consumer
 * in onCompleteCallback. onActivityResult, or the runnable passed to the dialog, then hands that
 * consumer a Uri or null and resets it to Consumer.NULL. The action icon opens the page's
 * create-group popup, and JavaScript prompts are turned into clipboard copies.
 */
package com.tellalio.android.argus.webintegration.groups;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment;
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper;
import com.tellalio.android.argus.webintegration.interceptors.CreateGroupUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.GroupPageUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.GroupsPageUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.PendingGroupsPageUrlInterceptor;

import java.util.ArrayList;

public class GroupsFullScreenFragment extends BaseWebIntegrationFragment {
    private String LOG_TAG = GroupsFullScreenFragment.class.getSimpleName();

    private SettingsHelper mSettingsHelper;
    /**
     * Pending receiver for the chosen file. It is Consumer.NULL when nothing is waiting, so
     * consume can be called without a null check. It is reset after each delivery so the web
     * callback is answered only once.
     */
    private Consumer<Uri> onCompleteCallback = Consumer.NULL;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSettingsHelper is only created in onViewCreated, so a result that arrives earlier falls
        // through to the null delivery below.
        if (mSettingsHelper != null) {
            Uri uri = mSettingsHelper.onActivityResult(getActivity(), requestCode, resultCode, data);
            if (uri != null) {
                onCompleteCallback.consume(uri);
                onCompleteCallback = Consumer.NULL;
                return;
            }
        }
        // Delivering null when no Uri was produced still answers the page's chooser callback, so
        // it is not left waiting.
        onCompleteCallback.consume(null);
        onCompleteCallback = Consumer.NULL;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSettingsHelper = new SettingsHelper(getActivity());
        setupChromeWebView();
        // Clicking the icon opens the create-group popup inside the page currently loaded in the
        // web view.
        actionIcon.setOnClickListener(v -> {
            WebIntegrationHelper.openCreateGroupPopup(getWebView());
        });
    }

    @Override
    protected CharSequence getActionIcon() {
        return ArgusIconMap.getInstance().get("argus-fb-custom");
    }

    @Override
    protected int getTitle() {
        return R.string.webview_title_groups;
    }

    /**
     * The callback is stored before the dialog is shown so that onActivityResult can reach it
     * later. The runnable given to the dialog answers it with null and clears it.
     */
    final void showChooseDialog(CharSequence title, Consumer<Uri> callback) {
        onCompleteCallback = callback;
        mSettingsHelper.showTakePhotoDialog(getActivity(), title, 4, () -> {
            onCompleteCallback.consume(null);
            onCompleteCallback = Consumer.NULL;
        });
    }

    @Override
    protected void setupUrlInterceptors() {
        // The list is rebuilt on every call. The group page and the pending-groups page hide the
        // action button, while the groups list shows it. All three show the toolbar and enable
        // refresh.
        interceptors = new ArrayList<>();
        interceptors.add(new GroupPageUrlInterceptor(o -> {
            showActionButton = false;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        interceptors.add(new GroupsPageUrlInterceptor(o -> {
            showActionButton = true;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        interceptors.add(new PendingGroupsPageUrlInterceptor(o -> {
            showActionButton = false;
            updateActionButtonsVisibility();
            toolbar.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }));
        // The create-group page only hides the toolbar, and the popup only disables refresh.
        // Everything else keeps the state set by the last matched page.
        interceptors.add(new CreateGroupUrlInterceptor(o -> {
            toolbar.setVisibility(View.GONE);
        }));
        interceptors.add(new MobilePopupInterceptor(o -> {
            refreshLayout.setEnabled(false);
        }));
    }

    private void setupChromeWebView() {
        final CharSequence title = getText(R.string.groups_fragment_select_group_photo);
        setupGeolocation();
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                showChooseDialog(title, new LollipopValueCallbackConsumer(filePathCallback));
                return true;
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API.
            // Older WebView versions call them by name, which is why they carry no @Override.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            // The raw ValueCallback is passed to a Uri-typed consumer without any type check.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                showChooseDialog(title, new OldAndroidValueCallbackConsumer(uploadMsg));
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted to every origin that asks, and the false flag means the
                // grant is not remembered.
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The prompt's default value is copied to the clipboard and the success message is
                // shown after the copy; the message text is ignored. Confirming the result and
                // returning true stops the WebView from showing its own prompt dialog.
                WebIntegrationHelper.copyToClipboard(getActivity(), defaultValue, () -> WebIntegrationHelper.showSuccessMessage(getActivity(), R.string.groups_link_copied, view));
                result.confirm();
                return true;
            }
        });
    }

    private void setupGeolocation() {
        getWebView().getSettings().setGeolocationEnabled(true);
    }

    /**
     * Pull-to-refresh is always allowed, whatever the other arguments are.
     */
    public static FullScreenWebViewFragment newInstance(Uri address, boolean isSharable, boolean finishOnJson) {
        FullScreenWebViewFragment fullScreenWebViewFragment = new GroupsFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ADDRESS_KEY", address);
        bundle.putBoolean("FINISH_ON_JSON_KEY", finishOnJson);
        bundle.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable);
        bundle.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        fullScreenWebViewFragment.setArguments(bundle);
        return fullScreenWebViewFragment;
    }

    /**
     * Wraps a single Uri in the array form that the newer chooser expects. For example, a picked
     * content Uri becomes a one-element array, while null stays null.
     */
    class LollipopValueCallbackConsumer implements Consumer<Uri> {
        private final ValueCallback<Uri[]> callback;

        public LollipopValueCallbackConsumer(ValueCallback<Uri[]> callback) {
            this.callback = callback;
        }

        @Override
        public void consume(Uri param) {
            // A null callback is skipped, so delivering to it does nothing.
            if (null != callback) {
                callback.onReceiveValue(param == null ? null : new Uri[]{param});
            }
        }
    }

    /**
     * Passes the Uri to the older single-value callback unchanged, including null.
     */
    class OldAndroidValueCallbackConsumer implements Consumer<Uri> {
        private final ValueCallback<Uri> callback;

        public OldAndroidValueCallbackConsumer(ValueCallback<Uri> callback) {
            this.callback = callback;
        }

        @Override
        public void consume(Uri param) {
            if (null != callback) {
                callback.onReceiveValue(param);
            }
        }
    }
}
