package com.vellafen.nwsociallib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.norvitra.nwresults.ShadowNwResultsLibDelegateNative;
import com.norvitra.nwsocial.ShadowNwSocialLibDelegateNative;
import com.norvitra.nwutility.ShadowNwUtilityLibDelegateNative;
import com.vellafen.SocialHost;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNwResultsLibDelegateNative.class, ShadowNwSocialLibDelegateNative.class,
        ShadowNwUtilityLibDelegateNative.class})
public class NwSocialLibTest {
    private final List<Object[]> engine = ShadowNwSocialLibDelegateNative.calls;
    private Activity host;
    private NwSocialLib lib;
    private PictureServer pictures;

    @Before
    public void setUp() throws Exception {
        host = SocialHost.start();
        lib = NwSocialLib.getSharedInstance();
        pictures = new PictureServer();
        lib.loginManager(NWSL_TYPE_FACEBOOK, null);
        SocialHost.grant(host, "public_profile", "user_friends");
        engine.clear();
    }

    @After
    public void tearDown() {
        pictures.close();
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assert128Png(byte[] data) {
        Bitmap avatar = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(128, avatar.getWidth());
        assertEquals(128, avatar.getHeight());
        assertEquals('P', data[1]);
    }

    private static JSONObject user(String id, String name, String url) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
    }

    private void apprequests() throws Exception {
        GraphRequest.put("me/apprequests", new JSONObject("{\"data\":[{\"id\":\"111_f1\",\"from\":{\"id\":\"f2\"},"
                + "\"data\":\"{\\\"gift\\\":\\\"coins\\\",\\\"typeOfRequest\\\":\\\"gift\\\",\\\"isRequest\\\":true}\"},"
                + "{\"id\":\"333_f1\",\"from\":{\"id\":\"f3\"}}]}"));
    }

    @Test
    public void fetchesMeWithAvatar() throws Exception {
        GraphRequest.put("me", user("f1", "Ann", pictures.put("/me.png", png(40, 30))).put("gender", "female"));
        assertTrue(lib.fetchCurrentPlayerDetails(NWSL_TYPE_FACEBOOK));
        NwSocialUserData me = (NwSocialUserData) SocialHost.call(engine, "onGetCurrentPlayerDetailsFinishedCallback")[2];
        assertEquals("f1 Ann female", me.getUserId() + " " + me.getName() + " " + me.getGender());
        assert128Png(me.getImageContent());
    }

    @Test
    public void fetchesFriends() throws Exception {
        GraphRequest.put("me/friends", new JSONObject().put("data", new org.json.JSONArray().put(user("f2", "Bob", "http://b"))));
        assertTrue(lib.fetchCurrentPlayerFriendsListFromManager(NWSL_TYPE_FACEBOOK));
        NwSocialUserData[] friends = (NwSocialUserData[]) SocialHost.call(engine, "onGetCurrentPlayerFriendsListFinishedCallback")[2];
        assertEquals(1, friends.length);
        assertEquals("f2 Bob http://b", friends[0].getUserId() + " " + friends[0].getName() + " " + friends[0].getAvatarUrl());
    }

    @Test
    public void loadsAvatarsScaledTo128Png() throws Exception {
        NwSocialUserData[] users = {new NwSocialUserData("f2", "Bob", pictures.put("/b.png", png(300, 200))),
                new NwSocialUserData("f3", "Cy", pictures.url("/missing.png"))};
        assertTrue(lib.loadAvatarsFromManager(NWSL_TYPE_FACEBOOK, users));
        SocialHost.call(engine, "onLoadAvatarsFinishedCallback");
        for (int i = 0; i < 500 && engine.size() < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, engine.size());
        assertEquals(0, engine.get(0)[2]);
        assert128Png((byte[]) engine.get(0)[3]);
        assertArrayEquals(new Object[] {"onLoadAvatarsFinishedCallback", NWSL_TYPE_FACEBOOK, -1, null}, engine.get(1));
        assertArrayEquals(new Object[] {"onLoadAvatarsFinishedCallback", NWSL_TYPE_FACEBOOK, -2, null}, engine.get(2));
    }

    @Test
    public void sendsGiftRequest() throws Exception {
        NwRequestToFriendsParams params = new NwRequestToFriendsParams();
        params.setInstanceForFacebookGiftRequest("Have coins", Collections.singletonMap("gift", "coins"), new String[] {"f2"}, true);
        assertTrue(lib.sendRequestToFriendsForManager(NWSL_TYPE_FACEBOOK, params));
        IntentForResult dialog = SocialHost.started(host, 64210);
        assertEquals(new ArrayList<>(Collections.singletonList("f2")), dialog.intent.getStringArrayListExtra("to"));
        JSONObject data = new JSONObject(dialog.intent.getStringExtra("data"));
        assertEquals("coins gift true", data.getString("gift") + " " + data.getString("typeOfRequest") + " " + data.getBoolean("isRequest"));

        SocialHost.finish(dialog, Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.REQUEST_ID, "r1"));
        assertArrayEquals(new Object[] {"onRequestSentCallback", NWSL_TYPE_FACEBOOK, "", true}, SocialHost.call(engine, "onRequestSentCallback"));
    }

    @Test
    public void getsIncomingRequests() throws Exception {
        apprequests();
        assertTrue(lib.getNewRequestsForManager(NWSL_TYPE_FACEBOOK, null));
        Object[] call = SocialHost.call(engine, "onNotificationReceived");
        NwNotificationData[] got = (NwNotificationData[]) call[2];
        assertEquals(2, got.length);
        assertEquals("f2 gift {\"gift\":\"coins\"} 111 true", got[0].getUserId() + " " + got[0].getNotificationType() + " "
                + got[0].getUserData() + " " + got[0].getIdentifier() + " " + got[0].getIsRequest());
        assertEquals("333", got[1].getIdentifier());
        assertEquals(true, call[3]);
    }

    @Test
    public void deepLinkOpeningMainDeliversOnlyItsRequests() throws Exception {
        SocialHost.reset();
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton("public_profile")));
        apprequests();
        SocialHost.host(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/game/?request_ids=333,444")));
        Object[] call = SocialHost.call(engine, "onNotificationReceived");
        NwNotificationData[] got = (NwNotificationData[]) call[2];
        assertEquals(1, got.length);
        assertEquals("f3", got[0].getUserId());
        assertNull(got[0].getUserData());
        assertEquals(false, call[3]);
    }

    // Rules the jobs rest on

    @Test
    public void friendsAskForTheFriendsPermissionFirst() throws Exception {
        lib.logoutManager(NWSL_TYPE_FACEBOOK);
        lib.loginManager(NWSL_TYPE_FACEBOOK, null);
        SocialHost.grant(host, "public_profile");
        GraphRequest.put("me/friends", new JSONObject().put("data", new org.json.JSONArray().put(user("f2", "Bob", "http://b"))));
        engine.clear();

        assertTrue(lib.fetchCurrentPlayerFriendsListFromManager(NWSL_TYPE_FACEBOOK));
        assertTrue(engine.isEmpty());
        SocialHost.grant(host, "user_friends");
        NwSocialUserData[] friends = (NwSocialUserData[]) SocialHost.call(engine, "onGetCurrentPlayerFriendsListFinishedCallback")[2];
        assertEquals("f2", friends[0].getUserId());
    }
}
