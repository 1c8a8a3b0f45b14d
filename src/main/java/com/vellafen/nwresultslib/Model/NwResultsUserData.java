/*
 * Immutable pair of a user id and a display name; the constructor copies both and throws
 * NullPointerException on null.
 */
package com.vellafen.nwresultslib.Model;

public class NwResultsUserData {
    private String userId;
    private String name;

    public NwResultsUserData(String userId, String name){
        this.userId = new String(userId);
        this.name = new String(name);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
