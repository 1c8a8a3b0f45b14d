package com.facebook.login;

import java.util.Set;

/** Stand-in for the Facebook SDK's LoginResult: the permissions this login granted. */
public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
