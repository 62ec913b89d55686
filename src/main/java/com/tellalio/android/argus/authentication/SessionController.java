/*
 * Stores the session as JSON under one key in private preferences and notifies observers after
 * each change. Setting a session tells the referrals manager of the log-in; clearing it drops the
 * stored profile and logs referrals out. getDefaultSession and isUserLoggedIn read storage on
 * every call, with no cached copy.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.referrals.ReferralsManager;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;


/**
 * Keeps the signed-in user's session across starts of the app and tells its observers when it
 * changes. No session means signed out.
 */
public final class SessionController {

    private static final String PREFERENCES_NAME = "Session";
    private static final String KEY_SESSION = "default";
    private static final LooperAwareObservable<Session> sDefaultSessionObservable = new LooperAwareObservable<>();

    /**
     * Private constructor; the class is used only through its static members.
     */
    private SessionController() {
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Session getDefaultSession() {
        return ObjectMapperProvider.fromJson(preferences().getString(KEY_SESSION, null), Session.class);
    }

    /**
     * Signs a user in, or with null signs the user out and forgets the user's profile.
     */
    public static void setDefaultSession(Session session) {
        SharedPreferences.Editor editor = preferences().edit();
        if (session == null) {
            editor.remove(KEY_SESSION);
            // Cleared before observers hear of the sign-out, so they cannot read the previous
            // user's profile.
            UserProfileManager.setLoggedUserProfile(null);
            ReferralsManager.logout();
        } else {
            editor.putString(KEY_SESSION, ObjectMapperProvider.toJson(session));
            ReferralsManager.logIn(session.getUserId());
        }
        // commit writes synchronously, so a getDefaultSession call from an observer already sees
        // the new value.
        editor.commit();
        // Observers receive the new session, or null on sign-out, only after storage is updated.
        sDefaultSessionObservable.notifyObservers(session);
    }

    public static void addDefaultSessionChangeObserver(Observer<Session> observer) {
        sDefaultSessionObservable.addObserver(observer);
    }

    public static void deleteDefaultSessionChangeObserver(Observer<Session> observer) {
        sDefaultSessionObservable.deleteObserver(observer);
    }

    public static boolean isUserLoggedIn() {
        return getDefaultSession() != null;
    }
}
