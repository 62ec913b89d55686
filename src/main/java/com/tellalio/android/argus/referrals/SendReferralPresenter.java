/*
 * Drives the referral invite screen: on creation it hides the invite button, asks a
 * UserProfileRetriever for the user's profile, and loads the invite image, texts and background
 * color from AZB settings, falling back to built-in defaults. The settings load runs as an RxJava
 * Maybe held in a CompositeDisposable, and the retriever calls back through onRetrieved, which
 * stores the profile and reveals the button. Sending an invitation needs both a session and a
 * retrieved profile, and the referral link built from that profile is cached and shared. onDestroy
 * cancels the subscription and swaps the view for a null object.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class SendReferralPresenter implements SendReferralContract.Presenter,
        UserProfileRetriever.UserRetrieveListener {

    private static final String TAG = "SendReferralPresenter";
    /**
     * Holds the settings subscription so onDestroy can cancel it before the screen goes away.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private final UserProfileRetriever retriever;
    private Context context;
    private SendReferralContract.View view;
    /**
     * Null until onRetrieved runs; while it is null, onSendInvitation does nothing for a logged-in
     * user.
     */
    private UserProfile userProfile;
    /**
     * Built on the first share and reused for every later share while this presenter lives.
     */
    private Uri generatedLink;

    public SendReferralPresenter(Context context, SendReferralContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
    }

    @Override
    public void onCreate() {
        // The button stays hidden until a profile arrives in onRetrieved, because sharing needs
        // that profile.
        view.setInviteButtonVisible(false);
        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        loadAzbReferralData();
    }

    private void loadAzbReferralData() {
        view.showProgress(true);
        // When AZB has no settings the defaults are emitted instead, so the screen gets data
        // unless an error is thrown, and errors are only logged.
        disposable.add(Maybe.<Map<String, Object>>create(source -> {
            Map<String, Object> settings = AZB.getReferralSettings();
            if (settings != null) {
                source.onSuccess(settings);
            } else {
                source.onSuccess(createDefaultReferralData());
            }
            // A Maybe terminates at onSuccess, so this call has no effect after either branch.
            source.onComplete();
        })
                .compose(SchedulersHelper.ioMaybe())
                .subscribe(data -> presentAzbData(data),
                        throwable -> Log.e(TAG, "Failed to get AZB settings", throwable)));
    }

    private Map<String, Object> createDefaultReferralData() {
        Map<String, Object> data = new HashMap<>();
        data.put("backGroundColor", DefaultAzbData.BACKGROUND_COLOR);
        data.put("imageUrl", DefaultAzbData.IMAGE_URL);
        data.put("subtitle", DefaultAzbData.SUBTITLE);
        data.put("title", DefaultAzbData.TITLE);
        return data;
    }

    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);
        view.showInviteData(data.get("imageUrl").toString(),
                data.get("title").toString(),
                data.get("subtitle").toString());
        parseBackgroundColor(data);
    }

    /**
     * Colors are accepted with or without the leading hash; "4794be" becomes "#4794be". A color
     * that can't be read leaves TRANSPARENT.
     */
    private void parseBackgroundColor(Map<String, Object> data) {
        // Starts as TRANSPARENT so the finally block still has a value when reading or parsing
        // fails.
        int parsedColor = Color.TRANSPARENT;
        try {
            String color = data.get("backGroundColor").toString();
            parsedColor = Color.parseColor(color.startsWith("#") ? color : String.format("#%s", color));
        } catch (RuntimeException e) {
            Log.w(TAG, "Unreadable background colour: " + data.get("backGroundColor"));
        } finally {
            view.setBackgroundColor(parsedColor);
        }
    }

    @Override
    public void onDestroy() {
        disposable.clear();
        context = null;
        // Replacing the view instead of nulling it lets late calls such as onRetrieved run without
        // dereferencing null.
        view = SendReferralContract.View.NULL;
    }

    @Override
    public void onSendInvitation() {
        Session session = SessionController.getDefaultSession();
        // Without a session, a non-cancelable dialog offers either login through
        // AuthenticationActivity or cancel.
        if (session == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.invite_activate_title)
                    .setMessage(R.string.invite_activate_text)
                    .setPositiveButton(R.string.action_log_in, (dialogInterface, i) ->
                            AuthenticationActivity.start(context,
                                    AuthenticationActivity.Params.SHOW_OVERLAY))
                    .setNegativeButton(R.string.action_cancel, (dialog, id) -> dialog.cancel())
                    .create();
            alertDialog.show();
        } else if (userProfile != null) {
            Uri uri = getInvitationLink();
            ReferralsManager.shareReferralLink(uri, context);
        }
    }

    private Uri getInvitationLink() {
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, context);
        }
        return generatedLink;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setInviteButtonVisible(true);
    }

    /**
     * Fallback used when AZB returns null; the keys written in createDefaultReferralData match
     * those presentAzbData reads, and the color omits the hash that parseBackgroundColor adds.
     */
    static class DefaultAzbData {
        public static final String BACKGROUND_COLOR = "4794be";
        public static final String IMAGE_URL = "http://static.app.example/assets/ihr/Invite.jpg";
        public static final String SUBTITLE = "When three friends use your link to sign up, they will each get one month of Premium.";
        public static final String TITLE = "INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM";
    }
}
