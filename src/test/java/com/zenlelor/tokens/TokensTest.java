/*
 * Robolectric tests of the tokens wallet and receipt bridges against a local MakerServer. Each
 * test points ShadowTokensBalanceWrapper at the server, turns on BuildConfig.m_bAddTokens, sets
 * NuCore's SDR URL, and starts the main activity with ANDROID_ID dev1. Each request is checked on
 * the server side. The engine callback that the shadow records is then awaited by prefix through
 * next, which clears both logs afterwards.
 */
package com.zenlelor.tokens;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.zenlelor.iap.MakerServer;
import com.zenlelor.namcoworks.BuildConfig;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

@RunWith(RobolectricTestRunner.class)
public class TokensTest
{
	MakerServer server;
	ActivityController<main> controller;
	String pkg;

	@Before
	public void startGame() throws Exception
	{
		server = new MakerServer();
		ShadowTokensBalanceWrapper.calls.clear();
		ShadowTokensBalanceWrapper.serverAddress = server.base + "/";
		// A static flag shared by the whole run, so stopGame turns it off again.
		BuildConfig.m_bAddTokens = true;
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		controller = Robolectric.buildActivity(main.class).setup();
		pkg = controller.get().getPackageName();
		// Set after setup; every request below expects dev1 as the user id.
		Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
	}

	@After
	public void stopGame()
	{
		BuildConfig.m_bAddTokens = false;
		server.stop();
	}

	/**
	 * Waits for the first recorded engine call starting with prefix, then clears the shadow's
	 * calls and the server's requests so the next await sees only new ones.
	 */
	String next(String prefix) throws Exception
	{
		String call = ShadowTokensBalanceWrapper.await(prefix);
		ShadowTokensBalanceWrapper.calls.clear();
		server.requests.clear();
		return call;
	}

	@Test
	public void walletGiftAndSpendReachTheServerAndItsBodyTheEngine() throws Exception
	{
		assertFalse(TokensBalanceWrapper.JCheckAppLaunchedFirstTime());
		// Type 2 asks /requestWallet.php with the package as app_id. Type 1, with giftTokens 5,
		// goes to /processOffer.php with offer_id 86 and yields 5 tokens. Type 4, with 2 offline
		// tokens used, sends amount 2 and leaves 5 - 2 = 3. A 500 status reaches the engine as
		// nativeRequestFailed.
		TokensBalanceWrapper.JTokensBalanceDoRequest(2);
		MakerServer.Req wallet = server.await("/requestWallet.php");
		assertEquals(pkg, wallet.query.get("app_id"));
		assertEquals("dev1", wallet.query.get("ext_user_id"));
		assertEquals("nativeProcessResponse {\"user\":\"dev1\",\"tokens\":0}", next("nativeProcessResponse"));

		server.giftTokens = 5;
		TokensBalanceWrapper.JTokensBalanceDoRequest(1);
		assertEquals("86", server.await("/processOffer.php").query.get("offer_id"));
		assertEquals("nativeProcessResponse {\"user\":\"dev1\",\"tokens\":5}", next("nativeProcessResponse"));

		ShadowTokensBalanceWrapper.offlineTokensUsed = 2;
		TokensBalanceWrapper.JTokensBalanceDoRequest(4);
		assertEquals("2", server.await("/processOffer.php").query.get("amount"));
		assertEquals("nativeProcessResponse {\"user\":\"dev1\",\"tokens\":3}", next("nativeProcessResponse"));

		server.failStatus = 500;
		TokensBalanceWrapper.JTokensBalanceDoRequest(2);
		assertEquals("nativeRequestFailed", next("nativeRequestFailed"));
	}

	@Test
	public void receiptGoesToTheServerHashedAndItsBodyToTheEngine() throws Exception
	{
		server.offerTokens.put("12", 100);
		// The receipt reaches the server only in hashed form, with app_id_type 6, amount 3 and
		// sandbox false; offer 12 grants the 100 tokens set above.
		ReceiptVerifyWrapper.JReceiptVerifyDoRequest("offer_id=12&receipt=ABC&amount=3", 12);
		MakerServer.Req r = server.await("/processOffer.php");
		assertEquals("6", r.query.get("app_id_type"));
		assertEquals("B5D4045C3F466FA91FE2CC6ABE79232A1A57CDF104F7A26E716E0A1E2789DF78", r.query.get("receipt"));
		assertEquals("3", r.query.get("amount"));
		assertEquals("false", r.query.get("sandbox"));
		assertEquals("receipt nativeProcessResponse {\"user\":\"dev1\",\"tokens\":100}", next("receipt nativeProcessResponse"));
	}
}
