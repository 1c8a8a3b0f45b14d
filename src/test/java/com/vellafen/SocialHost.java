/*
 * Serves as the shared host for the social library tests. reset uses reflection to null or empty
 * the static singletons and manager lists of the login, results, social and utility libraries, and
 * it also resets the Google and Facebook service classes and the recorded native calls. host then
 * builds main, which registers the libraries again. Tests read the screens main started with
 * started, answer them through finish, which hands the result to main.instance, and wait for
 * native callbacks with call. Without start before each test, library state would carry over from
 * the previous test.
 */
package com.vellafen;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.norvitra.nwresults.ShadowNwResultsLibDelegateNative;
import com.norvitra.nwsocial.ShadowNwSocialLibDelegateNative;
import com.norvitra.nwutility.ShadowNwUtilityLibDelegateNative;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.iid.InstanceID;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.Google.NwGoogleResultsAchievementsFetcher;
import com.vellafen.nwresultslib.Google.NwGoogleResultsScoresFetcher;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.Facebook.NwFacebookSocialManager;
import com.vellafen.nwsociallib.NwSocialLib;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test host: clears the libraries' statics and starts main, which registers them and gets the screens' results. */
public final class SocialHost {
    public static Activity start() throws Exception {
        // Reset comes first so main registers the libraries against cleared statics.
        reset();
        return host(null);
    }

    /** Starts main, with the intent that opens it when given. */
    public static Activity host(Intent intent) {
        // Points NuCore at the local NuServer before main is built.
        NuCore.Servers.setSdrUrl(NuServer.sdr());
        return Robolectric.buildActivity(main.class, intent).setup().get();
    }

    public static void reset() throws Exception {
        for (String f : new String[] {"sharedInstance", "mGoogleApiClient", "facebookCallbackManager", "permissionsDelegate"}) {
            set(NwLoginLib.class, f, null);
        }
        // The activity and delegate arrays are emptied in place rather than replaced, so they keep
        // their length.
        Arrays.fill((Object[]) get(NwLoginLib.class, "clientActivities"), null);
        Arrays.fill((Object[]) get(NwLoginLib.class, "clientDelegates"), null);
        set(NwLoginLib.class, "permissionsOperationCode", -1);
        for (Class<?> c : new Class<?>[] {NwResultsLib.class, NwSocialLib.class, NwGoogleResultsAchievementsFetcher.class, NwGoogleResultsScoresFetcher.class}) {
            set(c, "sharedInstance", null);
        }
        set(NwResultsLib.class, "s_ManagersList", null);
        set(NwSocialLib.class, "s_ManagersList", null);
        set(NwUtilityLib.class, "sharedInstance", null);
        set(NwUtilityLib.class, "cloudInstance", null);
        set(NwGCMManager.class, "m_oGCMInfo", null);
        // The service classes below keep static state between tests, so each is reset here along
        // with the recorded calls that call searches.
        InstanceID.issueToken(null);
        Snapshots.Service.reset();
        ShadowNwUtilityLibDelegateNative.calls.clear();
        set(NwFacebookSocialManager.class, "askedByUser", true);
        GoogleApiClient.setAccount(null);
        Plus.reset();
        Leaderboards.Service.reset();
        Achievements.Service.reset();
        GraphRequest.reset();
        AccessToken.setCurrentAccessToken(null);
        ShadowNwResultsLibDelegateNative.calls.clear();
        ShadowNwSocialLibDelegateNative.calls.clear();
    }

    /**
     * Reads a static field by name after opening private access; a renamed or missing field throws
     * NoSuchFieldException, so every test fails at setup.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Writes a static field by name; a primitive field such as permissionsOperationCode takes a
     * boxed value, which Field.set unwraps.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The screen the libraries started last, checked for its request code. */
    public static IntentForResult started(Activity activity, int requestCode) {
        // Each call consumes one started screen from the activity's queue; if none is left the
        // result is null and the next line fails.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Finishes a started screen: its result goes to main. */
    public static void finish(IntentForResult started, int resultCode, Intent data) {
        shadowOf(main.instance).receiveResult(started.intent, resultCode, data);
    }

    /** Finishes the Facebook login screen granting these permissions. */
    public static void grant(Activity activity, String... permissions) {
        // Expects the next started screen to carry request code 64206 and answers it with
        // RESULT_OK, passing the permissions as the granted list.
        finish(started(activity, 64206), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(FacebookActivity.GRANTED, new ArrayList<>(Arrays.asList(permissions))));
    }

    /** The first engine call of that name, waiting for background work. */
    public static Object[] call(List<Object[]> calls, String name) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and returns the first recorded call
        // whose first element equals name, otherwise it fails the test.
        for (int i = 0; i < 500; i++) {
            // Locks the list while iterating, so the loop does not overlap writers that lock the
            // same list.
            synchronized (calls) {
                for (Object[] c : calls) {
                    if (c[0].equals(name)) {
                        return c;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("engine never got " + name);
        // fail throws, so this return is never reached, but Java still requires it.
        return null;
    }
}
