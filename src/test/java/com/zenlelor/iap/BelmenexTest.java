package com.zenlelor.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belmenex.json.BelmenexDatabaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class BelmenexTest extends IapTestBase {
	static final String BID = "com.zenlelor.namcoworks.unlock.id42";
	final BelmenexDatabaseService service = new BelmenexDatabaseService();

	@Before
	public void store() {
		ids = new String[] {BID, "com.zenlelor.namcoworks.coins.id43"};
		service.addProduct(42, "Unlock", 1.99, "USD");
		service.addProduct(43, "Coins", 0.99, "USD");
	}

	/** Answers the next request the client sent to the service, checking its name. */
	void answer(String request) throws Exception {
		Intent i = shadowOf(activity).getNextStartedService();
		assertEquals("com.playjam.belmenex.databaseinterfaceservice.DATABASE_REQUEST_INTENT", i.getAction());
		assertEquals(request, i.getStringExtra("request"));
		service.answer(activity, i);
	}

	@Test
	public void itemsRestoreAndPurchaseGoThroughTheService() throws Exception {
		service.owned.add(42);
		setup("BELMENEX");
		answer("inapppurchase_getitemsforpurchase");
		answer("inapppurchase_getpurchaseditems");
		waitFor("nativeRestoreTransactionCallback " + BID);
		assertEquals("USD", IAPManager.GetMarketCurrency());

		IAPManager.RequestProduct(BID, "");
		answer("inapppurchase_purchaseitem");
		waitFor("nativeFailedTransactionCallback " + BID + " 1");
		Thread.sleep(300); // the service thread ends that response after the engine call
		service.payable.add(42);
		IAPManager.RequestProduct(BID, "");
		answer("inapppurchase_purchaseitem");
		waitFor("nativePurchaseTransactionCallback " + BID);
	}

	@Test
	public void productIdIsTheNumberAfterDotId() {
		BelmenexIAPActivity store = new BelmenexIAPActivity();
		assertEquals("42", store.GetProductID(BID));
		assertEquals("", store.GetProductID("pack.id"));
	}
}
