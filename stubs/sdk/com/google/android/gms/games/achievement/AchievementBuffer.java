package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for Play Games' AchievementBuffer: a list of achievements. */
public class AchievementBuffer {
    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int index) {
        return achievements.get(index);
    }

    public void close() {
    }
}
