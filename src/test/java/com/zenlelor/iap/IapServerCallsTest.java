package com.zenlelor.iap;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class IapServerCallsTest extends IapTestBase {
	MakerServer server;

	@Before
	public void startServer() throws Exception {
		server = new MakerServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void receiptValidationSendsSignedGetAndBodyToEngine() throws Exception {
		server.salt = "SIG";
		IAPManager.ValidatePurchaseReceipt("RCPT1", "SIG", "user1", server.base + "/validate", 2, 7, 3, true);
		String call = ShadowIAPManager.await("nativePurchaseReceiptValidationCallback");
		MakerServer.Req r = server.await("/validate");
		assertEquals(activity.getPackageName(), r.query.get("app_id"));
		assertEquals("RCPT1", r.query.get("receipt"));
		assertEquals("3", r.query.get("amount"));
		assertEquals("true", r.query.get("sandbox"));
		assertEquals("nativePurchaseReceiptValidationCallback {\"status\":\"valid\",\"offer_id\":7}", call);
	}

	@Test
	public void refusedReceiptGivesEmptyBody() throws Exception {
		server.salt = "OTHER";
		IAPManager.ValidatePurchaseReceipt("RCPT1", "SIG", "user1", server.base + "/validate", 2, 7, 0, false);
		assertEquals("nativePurchaseReceiptValidationCallback ", ShadowIAPManager.await("nativePurchaseReceiptValidationCallback"));
	}

	@Test
	public void encryptedPostIsDecryptedByServerAndReplyReachesEngine() throws Exception {
		AppConfig.setUseEncryption(true);
		IAPManager.SendBufferToServer_POST(server.base + "/post", "{\"cmd\":\"hello\"}", 3);
		String call = ShadowIAPManager.await("nativeProcessResponsePOST");
		MakerServer.Req r = server.await("/post");
		assertTrue(r.body.startsWith("json=%7B%22i%22%3A%22"));
		assertEquals("{\"cmd\":\"hello\"}", r.plain);
		assertEquals("nativeProcessResponsePOST 3 {\"echo\":{\"cmd\":\"hello\"}}", call);
	}

	@Test
	public void postToDeadServerGivesErrorJson() throws Exception {
		server.stop();
		IAPManager.SendBufferToServer_POST(server.base + "/post", "{}", 4);
		assertTrue(ShadowIAPManager.await("nativeProcessResponsePOST 4").contains("\"ec\":666"));
	}

	@Test
	public void pingReportsServerUpThenDown() throws Exception {
		IAPManager.IsServerAvailable(server.base.replace("http:", "https:") + "/", 2);
		assertEquals("nativePingResponseCallback true", ShadowIAPManager.await("nativePingResponseCallback"));
		assertEquals("HEAD", server.await("/").method);
		server.stop();
		ShadowIAPManager.calls.clear();
		IAPManager.IsServerAvailable(server.base + "/", 1);
		assertEquals("nativePingResponseCallback false", ShadowIAPManager.await("nativePingResponseCallback"));
	}

	@Test
	public void nativeHelperQueriesAnswerFromSetup() {
		setup("GOOGLE");
		assertEquals(Locale.getDefault().getLanguage(), IAPManager.GetDeviceLanguage());
		assertEquals(activity.getFilesDir().getPath(), IAPManager.GetFilesDirInternalPath());
		assertEquals(Arrays.asList(ID, ID2), Arrays.asList(IAPManager.getIAPList()));
		assertEquals(Arrays.asList("unlock", "coins"), Arrays.asList(IAPManager.getIAPLocalIds()));
		assertEquals("2.2.3", IAPManager.getLibVersion());
		assertTrue(IAPManager.isConnected());
		IAPManager.disableIAP();
		IAPManager.RequestProduct(ID, "");
		assertFalse(called("nativeFailedTransactionCallback " + ID + " 8"));
		offline();
		assertFalse(IAPManager.isConnected());
	}

	@Test
	public void javaOnlyInitReadsResourcesAndSavesThem() {
		IAPManager.Init(false);
		assertEquals(AppConfig.IAPType.GOOGLE, IAPManager.getIAPType());
		assertEquals(Arrays.asList("com.zenlelor.namcoworks.unlock"), Arrays.asList(IAPManager.getIAPList()));
		assertTrue(called("nativeSetPricesCallback []"));
		assertTrue(new File(activity.getFilesDir(), "iap_settings.xml").exists());
		assertTrue(new File(activity.getFilesDir(), "iap_products.xml").exists());
	}
}
