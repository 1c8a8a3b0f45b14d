package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** Stand-in for Play Games' LeaderboardScore: holder, raw score, tag and rank on its board. */
public class LeaderboardScore {
    private final Player holder;
    private final long rawScore;
    private final String tag;
    long rank;

    public LeaderboardScore(Player holder, long rawScore, String tag) {
        this.holder = holder;
        this.rawScore = rawScore;
        this.tag = tag;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return tag;
    }

    public long getRank() {
        return rank;
    }
}
