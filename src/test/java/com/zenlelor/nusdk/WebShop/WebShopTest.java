/*
 * Exercises the web shop client against the local NuServer fake. The tests cover the purchase
 * manifest and receipts, the token wallet, the signed shop page with its JavaScript bridge,
 * request signing with the salt, and raw HTTP reading. Each test starts NuCore on the fake's
 * directory path and waits for init. It then re-initialises the WebShop singleton with the fake's
 * salt, wallet id, "INIT" offer and decrement offer. Wallet and core state sit behind static
 * calls, so every test depends on setUp running first, and tearDown destroys NuCore and stops the
 * server.
 */
package com.zenlelor.nusdk.WebShop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.sun.net.httpserver.HttpServer;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebShopTest {
	NuServer server;
	Activity activity;
	WebShop shop;

	@Before
	public void setUp() throws Exception {
		server = new NuServer().screens();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The permission and the fixed device id let the shop read "dev1", which the page URL and
		// the init offer's receipt are checked against.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev1");
		server.startCore(activity, "/sdrs", 0, null);
		// Polls at most 200 times at 50 ms, so about 10 s; nothing fails here on timeout, and the
		// later asserts decide.
		for (int i = 0; i < 200 && !NuCore.isInitSuccessfull(); i++) Thread.sleep(50);
		shop = WebShop.getInstance();
		shop.init(activity, server.shopSalt, server.walletId, "INIT", server.decOffer);
	}

	@After
	public void tearDown() {
		NuCore.onDestroy(activity);
		server.stop();
	}

	@Test
	public void manifestSavesItemsRedeemsTokensAndReceiptsAnswerDuplicate() throws Exception {
		// Per the assertions below, the fake answers "NCN:11" with non-consumable item 11,
		// "UTOK:21:50" with 50 tokens and "UCON:31" with consumable 31.
		server.receipts.put("r-ncn", "NCN:11");
		server.receipts.put("r-tok", "UTOK:21:50");
		server.receipts.put("r-con", "UCON:31");
		assertTrue(shop.getPurchaseManifest(server.shopSalt, "2").result);
		assertTrue(shop.hasNonConsumable(11));
		// The manifest's non-consumables are persisted in the NUNCN file under filesDir as an id
		// array.
		assertEquals("[11]", new String(Files.readAllBytes(new File(activity.getFilesDir(), "NUNCN").toPath())));
		ArrayList<WebShop.ConsumableManifest> cons = new ArrayList<>();
		shop.fillListWithConsumables(cons);
		assertEquals(31, cons.get(0).ID);
		assertEquals(50, WebShop.Wallet.getTokens());
		assertTrue(server.await("/shop/manifest", "mode", "2").sigOk);

		// The same receipt processed twice still succeeds, but only the second reply is flagged
		// duplicate; an unknown receipt fails outright.
		WebShop.WebResponse first = shop.procReceipt("r-ncn", server.shopSalt);
		WebShop.WebResponse again = shop.procReceipt("r-ncn", server.shopSalt);
		assertTrue(first.result && !first.duplicate);
		assertTrue(again.result && again.duplicate);
		assertFalse(shop.procReceipt("forged", server.shopSalt).result);
	}

	@Test
	public void walletInitBalanceAndDecrement() throws Exception {
		// Sending the token init request with 100 tokens sets the TKID flag in the NUSDKTokS
		// preferences.
		TokenRequest.sendTokenInitRequest(100);
		assertTrue(activity.getSharedPreferences("NUSDKTokS", 0).getBoolean("TKID", false));
		TokenRequest.TokenResponse balance = TokenRequest.sendTokenBalanceRequest();
		assertTrue(balance.result);
		assertEquals(100, balance.balance);
		// Decrementing updates both the local wallet and the fake's count: 100 − 30 = 70.
		WebShop.Wallet.decrementTokens(30);
		assertEquals(70, WebShop.Wallet.getTokens());
		assertEquals(70, server.tokens);
		assertEquals("dev1", server.await("/shop/offer", "offer_id", "INIT").params.get("receipt"));
	}

	@Test
	public void shopPageOpensSignedUrlAndBridgeCallsBack() throws Exception {
		List<String> calls = new ArrayList<>();
		WebShopView view = new WebShopView();
		view.init(activity, new WebShopView.ShopCallBack() {
			public void onPurchase() { calls.add("purchase"); }
			public void onClose() { calls.add("close"); }
		}, server.shopSalt);
		view.show();
		shadowOf(Looper.getMainLooper()).idle();
		// The URL must start with app_id, app_id_type=5 and ext_user_id=dev1 in that order, with
		// &sig= as its last parameter.
		String url = shadowOf(view.m_shopView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.base + "/shop/page?app_id=" + activity.getPackageName() + "&app_id_type=5&ext_user_id=dev1"));
		int s = url.lastIndexOf("&sig=");
		// Recomputes the signature over the query text between '?' and "&sig=" and compares it
		// with what follows "&sig=" (5 characters skipped).
		assertEquals(NuServer.shopSig(url.substring(url.indexOf('?') + 1, s), server.shopSalt), url.substring(s + 5));
		assertEquals(View.VISIBLE, view.m_shopView.getVisibility());

		// the page's script calls Android.purchaseCarrier(): only @JavascriptInterface methods are reachable
		Object bridge = shadowOf(view.m_shopView).getJavascriptInterface("Android");
		Method buy = bridge.getClass().getMethod("purchaseCarrier");
		assertTrue(buy.isAnnotationPresent(JavascriptInterface.class));
		// Calling the annotated method directly, as the page script would, must record "purchase".
		buy.invoke(bridge);
		// BACK reaches the view's key listener (Robolectric's WebView does not hand keys on by itself)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view.m_shopView, "mListenerInfo"), "mOnKeyListener");
		// The listener must report BACK as handled; once the looper runs, "close" is recorded and
		// the view is hidden.
		assertTrue(keys.onKey(view.m_shopView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("purchase", "close"), calls);
		assertEquals(View.INVISIBLE, view.m_shopView.getVisibility());
	}

	@Test
	public void requestsAreSignedWithTheSalt() throws Exception {
		TokenRequest.sendTokenBalanceRequest();
		assertTrue(server.await("/shop/wallet", null, null).sigOk);
		// Re-initialising with a different salt makes the fake's signature check fail, so both the
		// balance and receipt calls return false.
		shop.init(activity, "wrong-salt", server.walletId, "INIT", server.decOffer);
		assertFalse(TokenRequest.sendTokenBalanceRequest().result);
		assertFalse(shop.procReceipt("r", "wrong-salt").result);
		// Exactly two /shop/ requests failed the signature check, the two made with the wrong
		// salt.
		assertEquals(2, server.requests.stream().filter(r -> r.path.startsWith("/shop/") && !r.sigOk).count());
	}

	@Test
	public void chunkedReplyIsReadWhole() throws Exception {
		// A plain JDK HTTP server on an ephemeral port, kept separate from the fake, so the reply
		// framing is fully controlled.
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/c", ex -> {
			byte[] b = "[{\"result\":true}]".getBytes();
			ex.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
			ex.getResponseBody().write(b);
			ex.close();
		});
		h.start();
		try {
			// Parsing getJSONObject(0) needs the whole body, whose only end marker is the close of
			// the chunked stream.
			assertTrue(shop.sendHTTPRequest("http://127.0.0.1:" + h.getAddress().getPort() + "/c?x=1", 5f).getJSONObject(0).getBoolean("result"));
		} finally {
			h.stop(0);
		}
	}

	@Test(timeout = 30000)
	public void errorRepliesGiveTheirConnectionBack() throws Exception {
		// the client keeps 2 connections per server: the next request needs one of them back
		for (int i = 0; i < 2; i++) {
			// Each error reply must release its connection. If either kept one, the balance
			// request below would wait and the 30 s timeout would fail the test.
			assertNull(shop.sendHTTPRequest(server.base + "/files/none?x=1", 2f));
		}
		assertTrue(TokenRequest.sendTokenBalanceRequest().result);
	}
}
