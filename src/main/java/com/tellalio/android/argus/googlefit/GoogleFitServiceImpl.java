/*
 * Wraps Google Fit access around one shared GoogleApiClient field. enableIntegration asks for the
 * Fit data permissions, then connects, reporting progress through an Observable and saving the
 * enabled flag once connected. connectionAvailable checks the connection as a Single, and
 * storePulse connects and inserts one heart-rate point. All three go through connectClient, which
 * reuses the client or builds a new one, registers the callbacks and connects. After a successful
 * connection or insert, closeClient disconnects the client. The enabled flag lives in
 * IhrPreferencesManager and is shared by enableIntegration, disableIntegration and
 * integrationEnabled.
 */
package com.tellalio.android.argus.googlefit;

import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.instantheartrate.IhrPreferencesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.concurrent.TimeUnit;

public class GoogleFitServiceImpl implements GoogleFitService {
    private static final String TAG = "GoogleFitServiceImpl";

    /**
     * Combines the two Play services listeners into one object per request, so each caller of
     * connectClient handles the connected, suspended and failed cases in one place.
     */
    interface GoogleApiConnectionCallback {
        void onConnected();

        void onConnectionSuspended(int errorCode);

        void onConnectionFailure(ConnectionResult connectionResult);
    }

    /**
     * The request code passed to startResolutionForResult in onConnectionFailed.
     */
    public static final int GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1;
    /**
     * Used as the name of the DataSource built in createDataset.
     */
    public static final String IHR_PULSE = "IHR pulse";

    /**
     * Shared by the enable, check and store paths. connectClient replaces it only when it is
     * missing or idle, and closeClient and disableIntegration disconnect it but keep the
     * reference.
     */
    private GoogleApiClient apiClient;
    private IhrPreferencesManager preferencesManager = new IhrPreferencesManager();

    @Override
    public Observable<GoogleFitConnectionEvent> enableIntegration(AppCompatActivity activity) {
        // The create body runs on every subscription, so each subscription asks for the
        // permissions again. The emitter only calls onNext and never completes.
        return Observable.create(emitter -> {
            // A denied permission emits AUTHORIZATION_FAILURE as an ordinary event, not an error,
            // so the stream stays open.
            IfNotGrantedThen onFailure =
                    () -> emitter.onNext(GoogleFitConnectionEvent.AUTHORIZATION_FAILURE);
            IfGrantedThen onSuccess = createIntegrationSuccessCallback(activity, emitter);
            Permissions requiredPermissions = Permissions.Preset.FIT_DATA;
            PermissionsHandler.withContextOf(activity)
                    .tryToObtain(requiredPermissions, Permissions.Preset.FIT_DATA.behavingAsUsual(),
                            onSuccess, onFailure);
        });
    }

    @Override
    public Single<Boolean> connectionAvailable() {
        // Uses the application context so the probe holds no activity, and closes a client it connects.
        Context context = ApplicationContextProvider.getApplicationContext();
        // The Single succeeds with true only from onConnected; a suspension or failure gives
        // false. RxJava ignores any emission after the first success.
        return Single.create(emitter -> {
            connectClient(context, new GoogleApiConnectionCallback() {
                @Override
                public void onConnected() {
                    emitter.onSuccess(true);
                    // Disconnecting after the check leaves the client idle, so the next
                    // connectClient call builds a fresh client.
                    closeClient();
                }

                @Override
                public void onConnectionSuspended(int errorCode) {
                    emitter.onSuccess(false);
                }

                @Override
                public void onConnectionFailure(ConnectionResult connectionResult) {
                    emitter.onSuccess(false);
                }
            });
        });
    }

    @NonNull
    private IfGrantedThen createIntegrationSuccessCallback(AppCompatActivity activity,
                                                           ObservableEmitter<GoogleFitConnectionEvent> emitter) {
        return () -> connectClient(activity, new GoogleApiConnectionCallback() {
            @Override
            public void onConnected() {
                emitter.onNext(GoogleFitConnectionEvent.CONNECTED);
                // The enabled flag is saved only after a real connection, so integrationEnabled
                // becomes true only through this path.
                preferencesManager.setGoogleFitIntegrationEnabled(true);
                closeClient();
            }

            @Override
            public void onConnectionSuspended(int errorCode) {
                // Only the network-lost and service-disconnected causes are mapped; any other
                // cause emits nothing.
                if (errorCode == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                    emitter.onNext(GoogleFitConnectionEvent.INTERNET_FAILURE);
                } else if (errorCode == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                    emitter.onNext(GoogleFitConnectionEvent.DISCONNECTED);
                }
            }

            @Override
            public void onConnectionFailure(ConnectionResult connectionResult) {
                // A failed connection emits no event; it starts the Play services resolution flow
                // on the activity with GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION.
                onConnectionFailed(activity, connectionResult);
            }
        });
    }

    /**
     * The context differs by caller: the application context for the check, the activity for
     * enabling and the caller's context for storePulse.
     */
    private void connectClient(Context context, GoogleApiConnectionCallback callback) {
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                callback.onConnected();
            }

            @Override
            public void onConnectionSuspended(int i) {
                callback.onConnectionSuspended(i);
            }
        };
        // The method reference turns the callback's onConnectionFailure into a ConnectionResult
        // listener.
        GoogleApiClient.OnConnectionFailedListener failedListener = callback::onConnectionFailure;
        // A new client is built only when none exists or the current one is idle. A client that is
        // already connecting or connected takes this callback too, and calls it at once if connected.
        if (apiClient == null || (!apiClient.isConnected() && !apiClient.isConnecting())) {
            // The client is built with only the History API and the body-write scope, which is
            // what the heart-rate insert in storePulse uses.
            apiClient = new GoogleApiClient.Builder(context).addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addOnConnectionFailedListener(failedListener).addConnectionCallbacks(connectionCallbacks).build();
        } else {
            apiClient.registerConnectionFailedListener(failedListener);
            apiClient.registerConnectionCallbacks(connectionCallbacks);
        }
        apiClient.connect();
    }

    @Override
    public void disableIntegration() {
        // The flag is cleared before the null check, so integrationEnabled returns false even when
        // no client was ever built.
        preferencesManager.setGoogleFitIntegrationEnabled(false);
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void storePulse(final int pulse, final long timestamp, final Context context) {
        // A suspension or failure here is dropped without notice, and a successful insert is only
        // logged.
        connectClient(context, new GoogleApiConnectionCallback() {
            @Override
            public void onConnected() {
                storePulseAndCloseConnection(pulse, timestamp, context);
            }

            @Override
            public void onConnectionSuspended(int errorCode) {
                //do nothing
            }

            @Override
            public void onConnectionFailure(ConnectionResult connectionResult) {
                //do nothing
            }
        });
    }

    @Override
    public boolean integrationEnabled() {
        return preferencesManager.isGoogleFitIntegrationEnabled();
    }

    private void onConnectionFailed(AppCompatActivity activity, ConnectionResult connectionResult) {
        try {
            // The resolution may throw SendIntentException; it is caught and its stack trace
            // printed, so the caller gets no event.
            connectionResult.startResolutionForResult(activity, GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void storePulseAndCloseConnection(int pulse, long timestamp, Context context) {
        // apiClient is the client that connectClient just connected, since connectClient assigns
        // the field before calling connect.
        Fitness.HistoryApi.insertData(apiClient, createDataset(pulse, timestamp, context))
                .setResultCallback((@NonNull Result result) -> {
                            Status status = (Status) result;
                            Log.d(TAG, "Inserted with status: " + status.toString());
                            // The client is closed after any result, whatever the insert status.
                            closeClient();
                        }
                );
    }

    private void closeClient() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    /**
     * Builds a raw heart-rate DataSet for this app and device, holding a single point.
     */
    private DataSet createDataset(int pulse, long timestamp, Context context) {
        final DataSource dataSource = new DataSource.Builder().setAppPackageName(context)
                .setDataType(DataType.TYPE_HEART_RATE_BPM).setDevice(Device.getLocalDevice(context))
                .setStreamName(context.getPackageName()).setType(DataSource.TYPE_RAW).setName(IHR_PULSE)
                .build();

        DataSet dataSet = DataSet.create(dataSource);
        DataPoint dataPoint = dataSet.createDataPoint();
        // The int pulse is stored as a float BPM value, so 72 becomes 72.0.
        dataPoint.getValue(Field.FIELD_BPM).setFloat(pulse);
        dataPoint.setTimestamp(timestamp, TimeUnit.MILLISECONDS);
        // The point covers the 10 seconds that end at the timestamp; for example, 1_000_000 ms
        // gives an interval from 990_000 to 1_000_000 ms.
        dataPoint.setTimeInterval(timestamp - 10_000, timestamp, TimeUnit.MILLISECONDS);
        dataSet.add(dataPoint);
        return dataSet;
    }
}
