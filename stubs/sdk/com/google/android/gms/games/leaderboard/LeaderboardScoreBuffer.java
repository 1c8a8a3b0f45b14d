package com.google.android.gms.games.leaderboard;

import java.util.List;

/** Stand-in for Play Games' LeaderboardScoreBuffer: the first count entries of a ranked board from an offset. */
public class LeaderboardScoreBuffer {
    final List<LeaderboardScore> board;
    final int from;
    final int count;

    LeaderboardScoreBuffer(List<LeaderboardScore> board, int from, int count) {
        this.board = board;
        this.from = from;
        this.count = Math.max(0, Math.min(count, board.size() - from));
    }

    public int getCount() {
        return count;
    }

    public LeaderboardScore get(int index) {
        return board.get(from + index);
    }

    public void close() {
    }
}
