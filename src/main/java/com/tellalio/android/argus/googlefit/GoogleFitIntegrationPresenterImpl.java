/*
 * Shows and maintains the Google Fit connection state on a screen and forwards the user's connect
 * and disconnect actions to a GoogleFitService. onCreate shows the stored enabled flag. onResume
 * checks the live connection when the flag is set and turns the integration off if the check fails
 * while the device is online. onConnectionRequest subscribes to the service's event stream and
 * maps each event to view updates. Subscriptions share one CompositeDisposable, which onDestroy
 * clears before dropping the activity and view. Analytics events are logged when the screen opens
 * and on connect and disconnect.
 */
package com.tellalio.android.argus.googlefit;

import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class GoogleFitIntegrationPresenterImpl implements GoogleFitIntegrationContract.Presenter {

    /**
     * Built from the application context, so the logger holds no reference to the activity.
     */
    private final FBLogEventsHelper fbLogger;
    private AppCompatActivity activity;
    private GoogleFitIntegrationContract.View view;
    private final GoogleFitService service;
    /**
     * Collects the subscriptions from onResume and onConnectionRequest so that onDestroy can
     * cancel them all in one call; clear leaves the container usable.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public GoogleFitIntegrationPresenterImpl(AppCompatActivity activity, GoogleFitIntegrationContract.View view) {
        this.activity = activity;
        this.view = view;

        // The presenter creates its own service instance, so any client state the service keeps
        // belongs to this screen.
        service = new GoogleFitServiceImpl();
        fbLogger = new FBLogEventsHelper(activity.getApplicationContext());
    }

    @Override
    public void onCreate(final String screenRequestedFrom) {
        // integrationEnabled reads a stored flag, not the live connection; onResume checks the
        // live state later.
        boolean isConnected = service.integrationEnabled();
        presentConnectionStatus(isConnected);
        logEventGoogleFitScreenOpened(screenRequestedFrom);
    }

    private void logEventGoogleFitScreenOpened(final String screenRequestedFrom) {
        final Map<String, Object> params = new HashMap<>();
        params.put("screenFrom", screenRequestedFrom);
        fbLogger.logEvent("AA_GFit_Open", params);
    }

    private void presentConnectionStatus(boolean isConnected) {
        // 0 = connected, 2 = disconnected
        view.setConnectionStatus(isConnected ? 0 : 2);
        // The connect and disconnect buttons mirror each other, so exactly one of them is visible.
        view.setConnectionButtonVisible(!isConnected);
        view.setDisconnectButtonVisible(isConnected);
    }

    @Override
    public void onResume() {
        // The connection is only checked when the flag says it is enabled; otherwise the screen
        // already shows the disconnected state.
        if (service.integrationEnabled()) {
            checkActualConnectionState();
        }
    }

    private void checkActualConnectionState() {
        disposables.add(
                service.connectionAvailable().subscribe((connected, throwable) -> {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    } else {
                        // A failed check counts as a lost connection only while the device is
                        // online, so lack of network never clears the flag. For example,
                        // connected=false while online disables the integration and shows status 2
                        // with the connect button.
                        if (!connected && InternetReachabilityManager.isOnline()) {
                            service.disableIntegration();
                            presentConnectionStatus(connected);
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Clearing first cancels a pending check or connection stream, so none of their callbacks
        // reach the view after it is set to null.
        disposables.clear();
        activity = null;
        view = null;
    }

    @Override
    public void onConnectionRequest() {
        fbLogger.logEvent("AA_GFit_Connect");
        // enableIntegration returns an Observable that can emit several events, and each one goes
        // through onGoogleFitConnectionEvent.
        disposables.add(
                service.enableIntegration(activity)
                        .subscribe(
                                googleFitConnectionEvent -> onGoogleFitConnectionEvent(googleFitConnectionEvent),
                                throwable -> {
                                    throwable.printStackTrace();
                                    // An error ends this subscription, so the next connect request
                                    // starts a new one.
                                    view.showGoogleFitError();
                                }
                        ));
    }

    private void onGoogleFitConnectionEvent(GoogleFitConnectionEvent googleFitConnectionEvent) {
        // AUTHORIZATION_FAILURE and MISSING_ANDROID_PERMISSION show the same error.
        // PLAY_SERVICES_FAILURE shows the Fit error, then continues into default, which only
        // breaks.
        switch (googleFitConnectionEvent) {
            case AUTHORIZATION_FAILURE: {
                view.showAuthorizationError();
                break;
            }
            case CONNECTED: {
                onConnected();
                break;
            }
            case DISCONNECTED: {
                onDisconnected();
                break;
            }
            case INTERNET_FAILURE: {
                view.showOfflineError();
                break;
            }
            case MISSING_ANDROID_PERMISSION: {
                view.showAuthorizationError();
                break;
            }
            case PLAY_SERVICES_FAILURE: {
                view.showGoogleFitError();
            }
            default:
                break;
        }
    }

    private void onConnected() {
        view.setConnectionStatus(0);
        view.setDisconnectButtonVisible(true);
        view.setConnectionButtonVisible(false);
    }

    private void onDisconnected() {
        view.setConnectionStatus(2);
        view.setDisconnectButtonVisible(false);
        view.setConnectionButtonVisible(true);
    }

    @Override
    public void onDisconnectRequest() {
        // The integration is disabled before the view changes, so the flag is already false when
        // the screen shows the disconnected state.
        service.disableIntegration();
        onDisconnected();
        fbLogger.logEvent("AA_GFit_Disconnect");
    }
}
