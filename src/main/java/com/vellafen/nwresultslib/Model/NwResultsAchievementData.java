/*
 * Plain holder for one achievement's id, name, state and progress. The string setters store copies
 * made with new String, so passing null throws NullPointerException.
 */
package com.vellafen.nwresultslib.Model;

public class NwResultsAchievementData {
    private String achievementId;
    private String name;
    private String state;
    private long progress;

    public void setAchievementId(String achievementId) {
        this.achievementId = new String(achievementId);
    }

    public void setName(String name) {
        this.name = new String(name);
    }

    public void setState(String state) {
        this.state = new String(state);
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public long getProgress() {
        return progress;
    }
}
