/*
 * Play Games makes Achievement an interface over a data buffer; here it is a class the caller
 * builds, starting revealed with no steps.
 */
package com.google.android.gms.games.achievement;

/** Stand-in for Play Games' Achievement: a game's achievement and the signed-in player's progress on it. */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final String name;
    private final int type;
    private final int totalSteps;
    int state = STATE_REVEALED;
    int currentSteps;

    public Achievement(String id, String name, int type, int totalSteps) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    /** A copy that stays valid after its buffer is closed. */
    public Achievement freeze() {
        Achievement copy = new Achievement(id, name, type, totalSteps);
        copy.state = state;
        copy.currentSteps = currentSteps;
        return copy;
    }
}
