package com.zenlelor.iap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenlelor.iap.samsung.helper.SamsungIapHelper;
import com.zenlelor.iap.samsung.vo.ItemVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class SamsungTest extends IapTestBase {

	@Before
	public void store() {
		SamsungIAPActivity.s_CurrentAction = null;
		SamsungIapHelper.sItems.clear();
		SamsungIapHelper.sInbox.clear();
		SamsungIapHelper.sIssuedPurchaseIds.clear();
		SamsungIapHelper.sItems.add(new ItemVO(ID, "Unlock", "Full game", 1.99, "USD"));
		SamsungIapHelper.sItems.add(new ItemVO(ID2, "Coins", "100 coins", 0.99, "USD"));
		installPackage(SamsungIapHelper.IAP_PACKAGE_NAME, new byte[] {1, 2});
	}

	/** Buys ID: account screen, then payment screen answered with purchase id P1. */
	void buy() {
		IAPManager.RequestProduct(ID, "");
		ShadowActivity.IntentForResult account = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, account.requestCode);
		IAPManager.onActivityResult(2, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ID, payment.intent.getStringExtra("ITEM_ID"));
		IAPManager.onActivityResult(payment.requestCode, Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", 0)
				.putExtra("RESULT_OBJECT", "{\"mItemId\":\"" + ID + "\",\"mPurchaseId\":\"P1\"}"));
	}

	@Test
	public void itemListSendsPricesAndCurrencyToEngine() {
		setup("SAMSUNG", "samsung.item.groupId", "100000100001");
		assertTrue(called("nativeSetCurrencyCallback USD"));
		assertTrue(called("nativeSetPricesCallback [1.99, 0.99]"));
		assertTrue(called("nativeCheckProductsStateSuccesCallback"));
		assertEquals("USD", IAPManager.GetMarketCurrency());
	}

	@Test
	public void purchaseUnverifiedFailsAndIssuedIsPurchased() {
		setup("SAMSUNG", "samsung.item.groupId", "100000100001");
		buy();
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 1"));
		SamsungIapHelper.sIssuedPurchaseIds.add("P1");
		buy();
		assertTrue(called("nativePurchaseTransactionCallback " + ID));
		assertEquals(1, activity.getSharedPreferences("IAP_SAMSUNG", 0).getInt(ID, 0));
	}
}
