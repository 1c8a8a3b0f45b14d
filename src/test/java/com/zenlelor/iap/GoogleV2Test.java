package com.zenlelor.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class GoogleV2Test extends IapTestBase {

	@Before
	public void store() {
		BillingService.sOwned.clear();
		BillingService.sPurchaseAnswer = a_2.b_2.RESULT_USER_CANCELED;
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	@Test
	public void buyUnpaidIsCancelledAndPaidIsPurchased() {
		setup("GOOGLE", "use.deprecated.google_v2", "TRUE");
		IAPManager.RequestProduct(ID2, "");
		assertTrue(called("nativeFailedTransactionCallback " + ID2 + " 0"));
		BillingService.sPurchaseAnswer = a_2.b_2.RESULT_OK;
		IAPManager.RequestProduct(ID2, "");
		assertTrue(called("nativePurchaseTransactionCallback " + ID2));
	}

	@Test
	public void restoreAtSetupReturnsOwnedItemWithItsOrderId() {
		BillingService.sOwned.put(ID, "GPA.77");
		setup("GOOGLE", "use.deprecated.google_v2", "TRUE");
		assertTrue(called("nativeRestoreTransactionCallback " + ID));
		assertFalse(called("nativeRestoreTransactionCallback " + ID2));
		assertEquals("GPA.77", IAPManager.GetProductOrderId(ID));
		assertNull(IAPManager.GetProductOrderId(ID2));
	}
}
