/*
 * Shows challenge web pages full screen and swaps the header controls to match the page the web
 * content reaches. Interceptors registered in setupUrlInterceptors set the showActionButton and
 * showTextButton flags and the pull-to-refresh state, then call updateActionButtonsVisibility. The
 * header buttons pass taps back into the page through WebIntegrationHelper. A JavaScript prompt
 * from the page becomes a clipboard copy followed by a success message. newInstance packs the
 * address and flags into the fragment's arguments.
 */
package com.tellalio.android.argus.webintegration.challenges;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment;
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper;
import com.tellalio.android.argus.webintegration.interceptors.ChallengesInviteFriendsUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.ChallengesListUrlInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor;
import com.tellalio.android.argus.webintegration.interceptors.SimpleChallengePageUrlInterceptor;

public class ChallengesFullScreenFragment extends BaseWebIntegrationFragment {


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts in the same state that ChallengesListUrlInterceptor sets, with the add-challenge
        // icon shown, until an interceptor changes it.
        showActionButton = true;
        updateActionButtonsVisibility();
        actionIcon.setOnClickListener(v -> WebIntegrationHelper.openNewChallenge(getWebView()));
        textButton.setOnClickListener(v -> WebIntegrationHelper.finishInvitingFriends(getWebView()));
        // Any chrome client set earlier on this web view is replaced, so prompt handling depends
        // only on this override.
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The prompt's default value is taken as the text to copy, and the success message
                // is shown through the callback passed to copyToClipboard.
                WebIntegrationHelper.copyToClipboard(getActivity(), defaultValue, () -> WebIntegrationHelper.showSuccessMessage(getActivity(), R.string.challenges_link_copied, view));


                // Confirming the prompt and returning true marks it as handled, so no native
                // prompt dialog appears.
                result.confirm();
                return true;
            }
        });
    }

    @Override
    protected void setupUrlInterceptors() {
        // Each callback sets both flags before calling updateActionButtonsVisibility, which reads
        // them; the callback argument is ignored.
        interceptors.add(new SimpleChallengePageUrlInterceptor(o -> {
            showActionButton = false;
            showTextButton = false;
            refreshLayout.setEnabled(true);
            updateActionButtonsVisibility();
        }));

        interceptors.add(new ChallengesListUrlInterceptor(o -> {
            showActionButton = true;
            showTextButton = false;
            refreshLayout.setEnabled(true);
            updateActionButtonsVisibility();
        }));

        interceptors.add(new ChallengesInviteFriendsUrlInterceptor(o -> {
            showActionButton = false;
            showTextButton = true;
            updateActionButtonsVisibility();
            refreshLayout.setEnabled(true);

        }));

        // A popup only disables pull-to-refresh and leaves the buttons as they are; a later match
        // by one of the page interceptors enables it again.
        interceptors.add(new MobilePopupInterceptor(o ->
                refreshLayout.setEnabled(false)
        ));

    }

    @Override
    protected int getTitle() {
        return R.string.menu_challenges;
    }

    @Override
    protected CharSequence getActionIcon() {
        return ArgusIconMap.getInstance().get("argus-add-challenge");
    }

    public static FullScreenWebViewFragment newInstance(
            Uri address,
            boolean isSharable,
            boolean finishOnJson) {
        FullScreenWebViewFragment fullScreenWebViewFragment = new ChallengesFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ADDRESS_KEY", address);
        bundle.putBoolean("FINISH_ON_JSON_KEY", finishOnJson);
        bundle.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable);
        // Pull-to-refresh is always allowed here, while the other values come from the caller.
        bundle.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true);
        fullScreenWebViewFragment.setArguments(bundle);
        return fullScreenWebViewFragment;
    }

}
