/*
 * Unlike Play services, which connects in the background, connect() here calls back before it
 * returns, and it succeeds only when the shared static account is set.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient. Nobody is signed in until a test signs an
 * account in (setAccount); until then connect() fails with SIGN_IN_REQUIRED and a resolution that
 * opens GoogleApiActivity.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static Person account;

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    public final List<Api> apis;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
        apis = builder.apis;
    }

    /** The account the device user signed in with; null signs out. */
    public static void setAccount(Person person) {
        account = person;
    }

    /** The signed-in account while connected, else null. */
    public Person getAccount() {
        return connected ? account : null;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (account != null) {
            connected = true;
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent(context, GoogleApiActivity.class).setAction("com.google.android.gms.SIGN_IN")));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Always false, as connect() here ends at once; Play services gives true while connecting.
     */
    public boolean isConnecting() {
        return false;
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The scope is dropped here, unlike the Play services builder, which keeps it.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
