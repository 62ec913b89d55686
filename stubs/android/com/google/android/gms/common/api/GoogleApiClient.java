/*
 * Stand-in for Google Play services' GoogleApiClient (no registry serves it, and it needs its
 * device app): it connects, on the main thread, when the device has a Google account, and fails
 * with SIGN_IN_REQUIRED when it has none.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The Api is ignored in this stub, whereas Play services records the APIs a client asks
         * for.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The scope is ignored here, unlike Play services, which requests it when connecting.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** Adds callbacks to a built client; a connected client calls them at once. */
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        mBuilder.mCallbacks.add(callbacks);
        if (mConnected) {
            callbacks.onConnected(null);
        }
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        mBuilder.mFailedListeners.add(listener);
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mConnecting = false;
            // Success here hangs only on AccountManager listing a com.google account, checked on
            // the main looper; Play services connects through its device app.
            mConnected = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google").length > 0;
            if (mConnected) {
                for (ConnectionCallbacks callbacks : mBuilder.mCallbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : mBuilder.mFailedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }
}
