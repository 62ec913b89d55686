/*
 * Splits the Google Fit screen into a view and a presenter. The view shows the connection state,
 * the two buttons and the error messages. The presenter is fed by lifecycle calls and by connect
 * or disconnect requests.
 */
package com.tellalio.android.argus.googlefit;

/**
 * The Google Fit screen and its presenter.
 */
public interface GoogleFitIntegrationContract {

    interface View {
        /**
         * 0 for connected, 2 for disconnected.
         */
        void setConnectionStatus(int status);

        void setConnectionButtonVisible(boolean visible);

        void setDisconnectButtonVisible(boolean visible);

        void showGoogleFitError();

        void showAuthorizationError();

        void showOfflineError();
    }

    interface Presenter {
        void onCreate(String screenRequestedFrom);

        void onResume();

        void onDestroy();

        void onConnectionRequest();

        void onDisconnectRequest();
    }
}
