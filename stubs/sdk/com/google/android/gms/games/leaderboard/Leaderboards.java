package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' Leaderboards API. Boards live in memory: the signed-in player's
 * submissions and the other players' scores a test submits (submit); loads rank them, best first,
 * at most 25 per page as the service gives them.
 */
public interface Leaderboards {
    int COLLECTION_PUBLIC = 0;

    interface SubmitScoreResult extends Result {
    }

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();
    }

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);

    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults);

    PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults);

    PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection);

    Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);

    Intent getAllLeaderboardsIntent(GoogleApiClient client);

    /** The in-memory boards behind Games.Leaderboards. */
    class Service implements Leaderboards {
        private static final int PAGE = 25;
        private static final Map<String, List<LeaderboardScore>> boards = new HashMap<>();

        /** Records a player's score; a player keeps only the best one. */
        public static void submit(String leaderboardId, Player player, long score, String tag) {
            List<LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, k -> new ArrayList<>());
            for (int i = 0; i < board.size(); i++) {
                if (board.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                    if (board.get(i).getRawScore() >= score) {
                        return;
                    }
                    board.remove(i);
                    break;
                }
            }
            board.add(new LeaderboardScore(player, score, tag));
        }

        public static void reset() {
            boards.clear();
        }

        private static List<LeaderboardScore> ranked(String leaderboardId) {
            List<LeaderboardScore> board = new ArrayList<>(boards.getOrDefault(leaderboardId, new ArrayList<>()));
            board.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
            for (int i = 0; i < board.size(); i++) {
                board.get(i).rank = i + 1;
            }
            return board;
        }

        private static int indexOf(List<LeaderboardScore> board, Player player) {
            for (int i = 0; player != null && i < board.size(); i++) {
                if (board.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                    return i;
                }
            }
            return -1;
        }

        private static Player me(GoogleApiClient client) {
            return client.getAccount() == null ? null : new Player(client.getAccount().getId(), client.getAccount().getDisplayName());
        }

        private static PendingResult<LoadScoresResult> scores(GoogleApiClient client, final LeaderboardScoreBuffer buffer) {
            final Status status = Status.of(client);
            return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
                public Status getStatus() {
                    return status;
                }

                public LeaderboardScoreBuffer getScores() {
                    return buffer;
                }
            });
        }

        @Override
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            final Status status = Status.of(client);
            if (status.isSuccess()) {
                submit(leaderboardId, me(client), score, null);
            }
            return new PendingResult<SubmitScoreResult>(() -> status);
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
            final Status status = Status.of(client);
            List<LeaderboardScore> board = ranked(leaderboardId);
            int i = indexOf(board, me(client));
            final LeaderboardScore score = i < 0 ? null : board.get(i);
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                public Status getStatus() {
                    return status;
                }

                public LeaderboardScore getScore() {
                    return score;
                }
            });
        }

        @Override
        public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
            return scores(client, new LeaderboardScoreBuffer(ranked(leaderboardId), 0, client.isConnected() ? Math.min(maxResults, PAGE) : 0));
        }

        @Override
        public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
            List<LeaderboardScore> board = ranked(leaderboardId);
            int from = Math.max(0, indexOf(board, me(client)) - maxResults / 2);
            return scores(client, new LeaderboardScoreBuffer(board, from, client.isConnected() ? Math.min(maxResults, PAGE) : 0));
        }

        @Override
        public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
            return scores(client, new LeaderboardScoreBuffer(buffer.board, buffer.from, client.isConnected() ? buffer.count + Math.min(maxResults, PAGE) : 0));
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return getAllLeaderboardsIntent(client).putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), GoogleApiActivity.class).setAction("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }
}
