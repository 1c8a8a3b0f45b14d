package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' Achievements API. The game's achievements are only those a test
 * defines (define); steps and unlocks change them in memory.
 */
public interface Achievements {
    int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    interface UpdateAchievementResult extends Result {
    }

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

    Intent getAchievementsIntent(GoogleApiClient client);

    /** The in-memory achievements behind Games.Achievements. */
    class Service implements Achievements {
        private static final List<Achievement> achievements = new ArrayList<>();

        public static void define(Achievement achievement) {
            achievements.add(achievement);
        }

        public static void reset() {
            achievements.clear();
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            final Status status = Status.of(client);
            final AchievementBuffer buffer = new AchievementBuffer(status.isSuccess() ? new ArrayList<>(achievements) : new ArrayList<>());
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                public Status getStatus() {
                    return status;
                }

                public AchievementBuffer getAchievements() {
                    return buffer;
                }
            });
        }

        private static PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int steps) {
            Status status = Status.of(client);
            Achievement found = null;
            for (Achievement a : achievements) {
                if (a.getAchievementId().equals(id)) {
                    found = a;
                }
            }
            if (status.isSuccess() && found == null) {
                status = new Status(STATUS_ACHIEVEMENT_UNKNOWN);
            } else if (status.isSuccess() && steps >= 0 && found.getType() != Achievement.TYPE_INCREMENTAL) {
                status = new Status(STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
            } else if (status.isSuccess()) {
                if (steps >= 0) {
                    found.currentSteps = Math.max(found.currentSteps, Math.min(steps, found.getTotalSteps()));
                }
                if (steps < 0 || found.currentSteps >= found.getTotalSteps()) {
                    found.state = Achievement.STATE_UNLOCKED;
                }
            }
            final Status result = status;
            return new PendingResult<UpdateAchievementResult>(() -> result);
        }

        @Override
        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
            return update(client, id, numSteps);
        }

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            return update(client, id, -1);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), GoogleApiActivity.class).setAction("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
