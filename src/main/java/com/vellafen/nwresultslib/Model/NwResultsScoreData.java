/*
 * Plain holder for one leaderboard entry, filled from a Play Games score by the fetcher. String
 * setters copy non-null values and ignore null, which leaves the previous value, still null on a
 * fresh object.
 */
package com.vellafen.nwresultslib.Model;

public class NwResultsScoreData {
    private String userId;
    private String name;
    /**
     * Starts false and can only be switched on through setIsMe; no setter turns it back off.
     */
    private boolean isMe = false;
    private String scoreTag;
    private long score;
    private long userData;
    private boolean isDataValid;
    private long rank;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public long getScore() {
        return score;
    }

    public long getUserData() {
        return userData;
    }

    public boolean getIsDataValid() {
        return isDataValid;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    /**
     * A null id is ignored rather than stored, so calling with null never erases an earlier value.
     */
    public void setUserId(String userId) {
        if(userId != null)
            this.userId = new String(userId);
    }

    public void setName(String name) {
        if(name != null)
            this.name = new String(name);
    }

    public void setScoreTag(String scoreTag) {
        if (scoreTag != null)
            this.scoreTag = new String(scoreTag);
    }

    public void setIsMe(){
        this.isMe = true;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setUserData(long userData) {
        this.userData = userData;
    }

    public void setIsDataValid(boolean isDataValid) {
        this.isDataValid = isDataValid;
    }
}
