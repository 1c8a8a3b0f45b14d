/*
 * Robolectric tests for NwResultsLib with the Google manager type, using the Leaderboards and
 * Achievements service classes the tests seed and a recording shadow of the native delegate. Setup
 * logs in as player "me" named "Ann" and clears the recorded calls, so each test sees only its own
 * callbacks. A test calls a library method, then fetches the matching callback with last(), which
 * also clears the list for the next step. Score arrays are flattened into "rank:user=score"
 * strings, with * marking the current player.
 */
package com.vellafen.nwresultslib;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.model.people.Person;
import com.norvitra.nwresults.ShadowNwResultsLibDelegateNative;
import com.vellafen.SocialHost;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.Utils.NwLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_GOOGLE;
import static com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope.NWRL_ALL_TIME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NwResultsLibTest {
    /**
     * Static list of callbacks recorded by the shadow delegate; each entry starts with the
     * callback's name.
     */
    private final List<Object[]> engine = ShadowNwResultsLibDelegateNative.calls;
    private Activity host;
    private NwResultsLib lib;

    @Before
    public void setUp() throws Exception {
        host = SocialHost.start();
        lib = NwResultsLib.getSharedInstance();
        // The account is set before login, so the logged-in player is "me" named "Ann".
        GoogleApiClient.setAccount(new Person("me", "Ann", null));
        lib.loginManager(NWRL_TYPE_GOOGLE);
        // Drops callbacks from login so tests only see their own.
        engine.clear();
    }

    /**
     * Clearing after the lookup keeps a later last() call from matching an earlier callback of the
     * same name.
     */
    private Object[] last(String name) throws InterruptedException {
        Object[] call = SocialHost.call(engine, name);
        engine.clear();
        return call;
    }

    /**
     * call[2] holds the score array; e.g. rank 1, user "me", score 25 and isMe true render as
     * "1:me=25*".
     */
    private String scores(Object[] call) {
        StringBuilder s = new StringBuilder();
        for (NwResultsScoreData d : (NwResultsScoreData[]) call[2]) {
            s.append(d.getRank()).append(':').append(d.getUserId()).append('=').append(d.getScore()).append(d.getIsMe() ? "*" : "").append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Player pi gets score i*10, so board(6) ranks p6=60 first down to p1=10.
     */
    private void board(int players) {
        for (int i = 1; i <= players; i++) {
            Leaderboards.Service.submit("lb", new Player("p" + i, "P" + i), i * 10, null);
        }
    }

    @Test
    public void loginIsLoggedWithItsManager() {
        // Debug logging is switched on only around this login and off again before the check, so
        // other tests do not log.
        NwLog.setLogEnabled(true);
        NwLog.setLogLevel(Log.DEBUG);
        lib.loginManager(NWRL_TYPE_GOOGLE);
        NwLog.setLogEnabled(false);
        // The message is "loginManager:" followed by the manager type's name.
        assertTrue(ShadowLog.getLogsForTag("NwLog").stream().anyMatch(l -> l.msg.equals("loginManager:NWRL_TYPE_GOOGLE")));
    }

    @Test
    public void fetchesPlayerDetails() throws Exception {
        assertTrue(lib.fetchCurrentPlayerDetails(NWRL_TYPE_GOOGLE));
        NwResultsUserData me = (NwResultsUserData) last("onFetchCurrentUserDataFinishedCallback")[2];
        assertEquals("me", me.getUserId());
        assertEquals("Ann", me.getName());
    }

    @Test
    public void sendsScore() throws Exception {
        assertTrue(lib.sendScore(NWRL_TYPE_GOOGLE, 25, "lb"));
        assertArrayEquals(new Object[] {"onSendScoreFinished", NWRL_TYPE_GOOGLE, 25L, "lb", true}, last("onSendScoreFinished"));
        lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 5, NWRL_ALL_TIME, null, false, 0);
        // With only "me" on the board, the score sent above must be rank 1 and marked as the
        // current player.
        assertEquals("1:me=25*", scores(last("onGetScoresFinishedCallback")));
    }

    @Test
    public void getsTopPlayerCentredAndOwnScores() throws Exception {
        board(6);
        lib.sendScore(NWRL_TYPE_GOOGLE, 35, "lb");
        lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 3, NWRL_ALL_TIME, null, false, 0);
        Object[] top = last("onGetScoresFinishedCallback");
        // Top three of 60, 50, 40, 35, 30, 20, 10; the player's 35 is rank 4 and not among them.
        assertEquals("1:p6=60 2:p5=50 3:p4=40", scores(top));
        // call[3] carries the leaderboard id back.
        assertEquals("lb", top[3]);

        lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 3, NWRL_ALL_TIME, null, true, 0);
        // With the player-centred flag true, three entries around rank 4 are returned: ranks 3 to
        // 5.
        assertEquals("3:p4=40 4:me=35* 5:p3=30", scores(last("onGetScoresFinishedCallback")));

        lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 3, NWRL_ALL_TIME, new String[] {"me"}, false, 0);
        // Naming "me" in the user id list keeps only that player, still with global rank 4.
        assertEquals("4:me=35*", scores(last("onGetScoresFinishedCallback")));
    }

    @Test
    public void emptyUserIdsGetTheTopScores() throws Exception {
        board(2);
        // An empty id array must behave like null and return the top scores.
        assertTrue(lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 3, NWRL_ALL_TIME, new String[0], false, 0));
        assertEquals("1:p2=20 2:p1=10", scores(last("onGetScoresFinishedCallback")));
    }

    @Test
    public void showsAndDismissesLeaderboardAndAchievements() throws Exception {
        assertTrue(lib.showLeaderboard(NWRL_TYPE_GOOGLE, "lb"));
        // The leaderboard screen is found by request code 9100 and finished with RESULT_CANCELED,
        // which must report a dismissal with the board id.
        IntentForResult board = SocialHost.started(host, 9100);
        SocialHost.finish(board, Activity.RESULT_CANCELED, board.intent);
        assertArrayEquals(new Object[] {"onShowLeaderboardDismissedCallback", NWRL_TYPE_GOOGLE, "lb"}, last("onShowLeaderboardDismissedCallback"));

        assertTrue(lib.showAchievements(NWRL_TYPE_GOOGLE));
        // The achievements screen is found the same way, by request code 9200.
        SocialHost.finish(SocialHost.started(host, 9200), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[] {"onAchievementsViewDismissed", NWRL_TYPE_GOOGLE}, last("onAchievementsViewDismissed"));
    }

    @Test
    public void sendsIncrementalAndUnlockAchievements() throws Exception {
        // a1 is incremental with 10 steps; a2 is a standard one-step achievement.
        Achievement steps = new Achievement("a1", "Runner", Achievement.TYPE_INCREMENTAL, 10);
        Achievement once = new Achievement("a2", "Winner", Achievement.TYPE_STANDARD, 1);
        Achievements.Service.define(steps);
        Achievements.Service.define(once);

        assertTrue(lib.sendAchievement(NWRL_TYPE_GOOGLE, "a1", 4));
        // For the incremental one the sent value sets its steps (4); for the standard one 100
        // unlocks it.
        assertArrayEquals(new Object[] {"onSendAchievementFinished", NWRL_TYPE_GOOGLE, "a1", 4, true}, last("onSendAchievementFinished"));
        assertEquals(4, steps.getCurrentSteps());
        assertTrue(lib.sendAchievement(NWRL_TYPE_GOOGLE, "a2", 100));
        assertArrayEquals(new Object[] {"onSendAchievementFinished", NWRL_TYPE_GOOGLE, "a2", 100, true}, last("onSendAchievementFinished"));
        assertEquals(Achievement.STATE_UNLOCKED, once.getState());
    }

    @Test
    public void getsAchievements() throws Exception {
        Achievements.Service.define(new Achievement("a1", "Runner", Achievement.TYPE_INCREMENTAL, 10));
        Achievements.Service.define(new Achievement("a2", "Winner", Achievement.TYPE_STANDARD, 1));
        lib.sendAchievement(NWRL_TYPE_GOOGLE, "a1", 3);
        lib.sendAchievement(NWRL_TYPE_GOOGLE, "a2", 100);
        engine.clear();

        assertTrue(lib.getAchievements(NWRL_TYPE_GOOGLE));
        Object[] call = last("onGetAchievementsFinishedCallback");
        StringBuilder s = new StringBuilder();
        for (NwResultsAchievementData a : (NwResultsAchievementData[]) call[2]) {
            s.append(a.getAchievementId()).append(' ').append(a.getName()).append(' ').append(a.getState()).append(' ').append(a.getProgress()).append(';');
        }
        // a1 with 3 of 10 steps stays LOCKED with progress 3; the unlocked a2 reports progress
        // 100.
        assertEquals("a1 Runner LOCKED 3;a2 Winner UNLOCKED 100;", s.toString());
        // call[3] must be true for a successful load.
        assertEquals(true, call[3]);
    }

    // Rules the jobs rest on

    @Test
    public void scoresArePagedBy25UntilTheWantedCountOrTheBoardEnds() throws Exception {
        board(30);
        // Thirty players and a request for 60: the pages of 25 stop when the board runs out,
        // giving 30 entries with p1 last at rank 30.
        lib.getScores(NWRL_TYPE_GOOGLE, "lb", 0, 60, NWRL_ALL_TIME, null, false, 0);
        NwResultsScoreData[] all = (NwResultsScoreData[]) last("onGetScoresFinishedCallback")[2];
        assertEquals(30, all.length);
        assertEquals("p1", all[29].getUserId());
        assertEquals(30, all[29].getRank());
    }

    @Test
    public void achievementsAreCachedFromTheFirstLoadAndUnknownIdsFail() throws Exception {
        Achievements.Service.define(new Achievement("a1", "Runner", Achievement.TYPE_INCREMENTAL, 10));
        // This first send loads the achievement list; "late" is defined only afterwards.
        lib.sendAchievement(NWRL_TYPE_GOOGLE, "a1", 2);
        Achievements.Service.define(new Achievement("late", "Late", Achievement.TYPE_STANDARD, 1));
        engine.clear();

        lib.sendAchievement(NWRL_TYPE_GOOGLE, "late", 100);
        // An id missing from the list loaded earlier must report false.
        assertArrayEquals(new Object[] {"onSendAchievementFinished", NWRL_TYPE_GOOGLE, "late", 100, false}, last("onSendAchievementFinished"));
    }
}
