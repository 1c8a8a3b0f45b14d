/*
 * Drives NwCustomStoriesLib through main: login, logout, link sharing, opening a page, likes, and
 * the callbacks that ShadowNwCustomStoriesLibDelegateNative records for the engine. Screens the
 * library starts are answered by hand with receiveResult, and graph answers come from entries
 * stored with GraphRequest.put. setUp clears the access token, the stored graph answers and the
 * engine calls, so no test sees another test's login or callbacks.
 */
package com.norvitra.nwcustomstorieslib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.share.widget.LikeView;
import com.norvitra.nwcustomstories.ShadowNwCustomStoriesLibDelegateNative;
import com.vellafen.SocialHost;
import com.zenlelor.namcoworks.main;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NwCustomStoriesLibTest {
    private final List<Object[]> engine = ShadowNwCustomStoriesLibDelegateNative.calls;
    private main host;
    private NwCustomStoriesLib lib;

    @Before
    public void setUp() {
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.reset();
        engine.clear();
        NuCore.Servers.setSdrUrl(NuServer.sdr());
        host = Robolectric.buildActivity(main.class).setup().get();
        lib = NwCustomStoriesLib.getSharedInstance();
    }

    /** The screen the library started last, checked for its request code. */
    private IntentForResult started(int requestCode) {
        // Each started screen is handed out once. If nothing was started this returns null, and
        // the assert throws NullPointerException.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Finishes a started screen; main forwards the result. */
    private void finish(IntentForResult started, int resultCode, Intent data) {
        shadowOf(host).receiveResult(started.intent, resultCode, data);
    }

    private void login() {
        // Expects login to ask for public_profile and user_friends under request code 64206, then
        // grants both.
        assertTrue(lib.requestLogin());
        IntentForResult screen = started(64206);
        assertEquals(Arrays.asList("public_profile", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        finish(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(FacebookActivity.GRANTED,
                new ArrayList<>(Arrays.asList("public_profile", "user_friends"))));
    }

    private Intent nextStarted() throws InterruptedException {
        ShadowActivity shadow = shadowOf(host);
        // Polls up to 200 times at 10 ms intervals, about 2 s, for a screen started without a
        // result; returns null when none comes.
        for (int i = 0; i < 200; i++) {
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void loginReachesTheEngineAndLogoutEndsIt() {
        assertFalse(lib.isUserLoggedIn());
        login();
        // A successful login reaches the engine as its first callback.
        assertArrayEquals(new Object[] {"onRequestLoginFinishedCallback", true}, engine.get(0));
        assertTrue(lib.isUserLoggedIn());
        assertTrue(lib.requestLogout());
        assertFalse(lib.isUserLoggedIn());
    }

    @Test
    public void sharedLinkReachesTheDialogAndItsResultTheEngine() {
        login();
        // Clearing the login callback puts the share callback at index 0.
        engine.clear();
        lib.sharePostWithLink("https://game.example/level", "Level 3", "caption", "I won", "https://game.example/p.png");
        // The share dialog carries the link, title, description and picture; the caption is not
        // checked.
        IntentForResult dialog = started(231);
        assertEquals("https://game.example/level", dialog.intent.getStringExtra("link"));
        assertEquals("Level 3", dialog.intent.getStringExtra("title"));
        assertEquals("I won", dialog.intent.getStringExtra("description"));
        assertEquals("https://game.example/p.png", dialog.intent.getStringExtra("picture"));
        finish(dialog, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.REQUEST_ID, "post1"));
        assertArrayEquals(new Object[] {"onShareLinkFinishedCallback", true}, engine.get(0));
    }

    @Test
    public void facebookPageOpensInTheBrowserAndTheLikeQueryAnswersFromTheGraph() throws Exception {
        assertTrue(lib.launchFacebookPage("4242"));
        // With no Facebook app installed, the page opens as a web url.
        assertEquals("https://www.facebook.com/4242", nextStarted().getDataString());

        login();
        engine.clear();
        // The stored graph answer lists the page among the user's likes, so the query reports
        // true.
        GraphRequest.put("me/likes/4242", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "4242"))));
        assertTrue(lib.didUserLikeFacebookPage("4242"));
        assertArrayEquals(new Object[] {"onUserLikeFbPageCallback", "4242", true}, engine.get(0));
    }

    @Test
    public void likeButtonOpensTheLikeScreenAndALikeReachesTheEngine() {
        LikeView button = new LikeView(host);
        assertTrue(lib.addFacebookLikeButton(button, "4242"));
        // The click starts the like screen under request code 64209, with the page as object_id.
        button.performClick();
        IntentForResult like = started(64209);
        assertEquals("4242", like.intent.getStringExtra("object_id"));
        Bundle args = new Bundle();
        args.putBoolean("object_is_liked", true);
        finish(like, Activity.RESULT_OK, new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", args));
        // A like made through the button reaches the engine with an empty page id rather than
        // "4242".
        assertArrayEquals(new Object[] {"onUserLikeFbPageCallback", "", true}, engine.get(0));
    }

    @Test
    public void withoutLoginNothingIsSharedOrQueriedAndCancelsReportFalse() {
        // Without a login, neither call starts a screen.
        lib.sharePostWithLink("https://game.example/level", null, null, null, null);
        assertFalse(lib.didUserLikeFacebookPage("4242"));
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        lib.requestLogin();
        // Cancelling the login screen leaves the user logged out.
        finish(started(64206), Activity.RESULT_CANCELED, null);
        assertFalse(lib.isUserLoggedIn());
        login();
        lib.sharePostWithLink("https://game.example/level", null, null, null, null);
        finish(started(231), Activity.RESULT_CANCELED, null);
        // The callbacks arrive in order: the cancelled login as false at 0, the successful login
        // at 1, and the cancelled share as false at 2.
        assertArrayEquals(new Object[] {"onRequestLoginFinishedCallback", false}, engine.get(0));
        assertArrayEquals(new Object[] {"onShareLinkFinishedCallback", false}, engine.get(2));
    }

    @Test
    public void pageOpensInTheFacebookAppWhenInstalledAndAnUnlikedPageIsFalse() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(host.getPackageManager()).installPackage(app);
        assertTrue(lib.launchFacebookPage("4242"));
        // With com.facebook.katana installed, the page opens through the fb scheme instead.
        assertEquals("fb://page/4242", nextStarted().getDataString());
        // A null or empty page id is refused.
        assertFalse(lib.launchFacebookPage(null));
        assertFalse(lib.addFacebookLikeButton(new LikeView(host), ""));

        login();
        engine.clear();
        // An empty data array means the page is not liked.
        GraphRequest.put("me/likes/4242", new JSONObject().put("data", new JSONArray()));
        lib.didUserLikeFacebookPage("4242");
        assertArrayEquals(new Object[] {"onUserLikeFbPageCallback", "4242", false}, engine.get(0));
    }
}
