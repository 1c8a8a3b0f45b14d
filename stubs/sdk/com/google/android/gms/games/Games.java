/*
 * Unlike Play Games, signOut here signs nobody out; it only answers at once with a status from the
 * client's connection.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/** Stand-in for Play Games' entry point: its API, scope, sign-out and the in-memory services. */
public final class Games {
    public static final Api API = new Api("games");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards.Service();
    public static final Achievements Achievements = new Achievements.Service();
    public static final Snapshots Snapshots = new Snapshots.Service();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(Status.of(client));
    }
}
