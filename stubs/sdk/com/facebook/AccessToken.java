package com.facebook;

import java.util.Set;

/** Stand-in for the Facebook SDK's AccessToken: the current login and its granted permissions. */
public class AccessToken {
    private static AccessToken current;

    private final Set<String> permissions;

    public AccessToken(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
