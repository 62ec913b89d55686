/*
 * Fetches the premium status from the backend and stores it as JSON in private preferences, keyed
 * by user id. It broadcasts each fetched status through one static observable shared by every
 * instance. getPremiumStatus reads back the entry of whoever is signed in now, so the statuses of
 * different users on the device stay apart. A failed check leaves the stored value and the
 * watchers untouched and reaches only the callback.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.PremiumStatusRequest;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;

/**
 * Asks the backend for the signed-in user's premium status, keeps the last answer and tells its
 * watchers; a new watcher hears the status kept.
 */
public class PremiumStatusHandler {

    private static final String PREFERENCES_NAME = "PremiumStatus";
    /**
     * Static, so watchers hear statuses fetched by any PremiumStatusHandler instance.
     */
    private static final LooperAwareObservable<PremiumStatus> sObservable = new LooperAwareObservable<>();

    public interface PremiumWatcher extends Observer<PremiumStatus> {
    }

    public interface OnPremiumStatusChecked {
        void onChecked(PremiumStatus status, Throwable error);
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The status kept for the signed-in user; null when signed out or never checked.
     */
    public static PremiumStatus getPremiumStatus() {
        Session session = SessionController.getDefaultSession();
        return session == null ? null
                : ObjectMapperProvider.fromJson(preferences().getString(session.getUserId(), null), PremiumStatus.class);
    }

    public static void addPremiumObserver(PremiumWatcher watcher) {
        sObservable.addObserver(watcher);
        // Replays the stored status at once, possibly null, so a new watcher need not wait for the
        // next check.
        watcher.update(sObservable, getPremiumStatus());
    }

    public static void removePremiumObserver(PremiumWatcher watcher) {
        sObservable.deleteObserver(watcher);
    }

    public void checkUserStatus(Session session) {
        // The no-op callback ignores both the result and the error; only storage and watchers see
        // the outcome.
        checkUserStatus(session, (status, error) -> { });
    }

    public void checkUserStatus(final Session session, final OnPremiumStatusChecked callback) {
        API.getInstance().asyncCallRequest(new PremiumStatusRequest(), new API.OnAPIAsyncResponse<PremiumStatus>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<PremiumStatus> request, PremiumStatus status) {
                // Saved under the user id of the session passed in, which can differ from the
                // current session if the user changed while the request ran.
                preferences().edit().putString(session.getUserId(), ObjectMapperProvider.toJson(status)).apply();
                sObservable.notifyObservers(status);
                callback.onChecked(status, null);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<PremiumStatus> request, APIException exception) {
                // On failure the stored status and the watchers stay as they were.
                callback.onChecked(null, exception);
            }
        });
    }
}
