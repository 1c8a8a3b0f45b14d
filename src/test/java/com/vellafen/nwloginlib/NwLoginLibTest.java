/*
 * Drives the login libraries through SocialHost. Each test starts a clean main, asks NwResultsLib
 * or NwSocialLib to log a manager in, and answers the sign-in screen that was started, matched by
 * request code 9001 for Google or 64206 for Facebook. It then checks the callbacks recorded by the
 * native delegate shadows and each manager's logged-in state.
 */
package com.vellafen.nwloginlib;

import android.app.Activity;

import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.norvitra.nwresults.ShadowNwResultsLibDelegateNative;
import com.norvitra.nwsocial.ShadowNwSocialLibDelegateNative;
import com.vellafen.SocialHost;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.NwSocialLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_GOOGLE;
import static com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NwLoginLibTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = SocialHost.start();
    }

    @Test
    public void googleSignInResolvesWithCode9001AndReachesEngine() throws Exception {
        assertTrue(NwResultsLib.getSharedInstance().loginManager(NWRL_TYPE_GOOGLE));
        // The Google client gets an account before the sign-in screen returns RESULT_OK.
        GoogleApiClient.setAccount(new Person("g1", "Ann", null));
        SocialHost.finish(SocialHost.started(host, 9001), Activity.RESULT_OK, null);

        assertArrayEquals(new Object[] {"onLoggedInFinishedCallback", NWRL_TYPE_GOOGLE, null, true, 0},
                SocialHost.call(ShadowNwResultsLibDelegateNative.calls, "onLoggedInFinishedCallback"));
        assertTrue(NwResultsLib.getSharedInstance().isManagerLoggedIn(NWRL_TYPE_GOOGLE));
        // main hands results to the managers only; the results, social and cloud managers each pass it to NwLoginLib
        assertEquals(3, ShadowNwResultsLibDelegateNative.calls.stream().filter(c -> c[0].equals("onLoggedInFinishedCallback")).count());
    }

    @Test
    public void facebookLoginGrantsAskedPermissionsAndCancelFails() throws Exception {
        NwSocialLib social = NwSocialLib.getSharedInstance();
        assertTrue(social.loginManager(NWSL_TYPE_FACEBOOK, "{\"permissions\":[\"email\"]}"));
        // Three permissions are granted, but the token ends up holding only public_profile and
        // email; publish_actions is left out.
        SocialHost.grant(host, "public_profile", "email", "publish_actions");
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email")), AccessToken.getCurrentAccessToken().getPermissions());
        assertArrayEquals(new Object[] {"onLoggedInFinishedCallback", NWSL_TYPE_FACEBOOK, true},
                SocialHost.call(ShadowNwSocialLibDelegateNative.calls, "onLoggedInFinishedCallback"));

        // call returns the first match, so clearing the calls makes sure it finds this second
        // login's callback and not the first one.
        ShadowNwSocialLibDelegateNative.calls.clear();
        // A null options string still starts the login screen with code 64206.
        social.loginManager(NWSL_TYPE_FACEBOOK, null);
        SocialHost.finish(SocialHost.started(host, 64206), Activity.RESULT_CANCELED, null);
        // A cancelled login must report false.
        assertArrayEquals(new Object[] {"onLoggedInFinishedCallback", NWSL_TYPE_FACEBOOK, false},
                SocialHost.call(ShadowNwSocialLibDelegateNative.calls, "onLoggedInFinishedCallback"));
    }

    @Test
    public void logoutEndsBothSessions() throws Exception {
        // With the account already set, the Google login completes without a started screen being
        // answered, so grant's next screen is the Facebook one.
        GoogleApiClient.setAccount(new Person("g1", "Ann", null));
        NwResultsLib.getSharedInstance().loginManager(NWRL_TYPE_GOOGLE);
        NwSocialLib.getSharedInstance().loginManager(NWSL_TYPE_FACEBOOK, null);
        SocialHost.grant(host, "public_profile");
        assertTrue(NwResultsLib.getSharedInstance().isManagerLoggedIn(NWRL_TYPE_GOOGLE));
        assertTrue(NwSocialLib.getSharedInstance().isManagerLoggedIn(NWSL_TYPE_FACEBOOK));

        assertTrue(NwResultsLib.getSharedInstance().logoutManager(NWRL_TYPE_GOOGLE));
        assertTrue(NwSocialLib.getSharedInstance().logoutManager(NWSL_TYPE_FACEBOOK));
        assertFalse(NwResultsLib.getSharedInstance().isManagerLoggedIn(NWRL_TYPE_GOOGLE));
        assertFalse(NwSocialLib.getSharedInstance().isManagerLoggedIn(NWSL_TYPE_FACEBOOK));
        // After logout, a new Google login starts the 9001 sign-in screen again, which shows
        // logout ended the earlier session.
        NwResultsLib.getSharedInstance().loginManager(NWRL_TYPE_GOOGLE);
        SocialHost.started(host, 9001);
    }
}
