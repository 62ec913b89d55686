package com.tellalio.android.argus.webintegration.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * What the app asks of the groups' and challenges' pages, through the functions that the pages
 * define, and the clipboard for the links they hand over.
 */
public final class WebIntegrationHelper {

    private WebIntegrationHelper() {
    }

    public static void openCreateGroupPopup(WebView webView) {
        webView.loadUrl("javascript:openCreateGroupPopup()");
    }

    public static void openNewChallenge(WebView webView) {
        webView.loadUrl("javascript:openNewChallenge()");
    }

    public static void finishInvitingFriends(WebView webView) {
        webView.loadUrl("javascript:finishInvitingFriends()");
    }

    public static void copyToClipboard(Context context, String text, Runnable onCopied) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
        onCopied.run();
    }

    public static void showSuccessMessage(Activity activity, @StringRes int messageId, View anchor) {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
