package com.google.android.gms.games.leaderboard;

/** Stand-in for Play Games' LeaderboardVariant (time span). */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
}
