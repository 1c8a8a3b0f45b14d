package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/** Stand-in for GCM's InstanceID: gives only the token a test issued (issueToken); without one the service is unavailable. */
public class InstanceID {
    private static String token;

    public static void issueToken(String newToken) {
        token = newToken;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (token == null || authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }
}
