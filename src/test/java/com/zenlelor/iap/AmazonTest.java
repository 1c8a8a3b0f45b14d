package com.zenlelor.iap;

import static org.junit.Assert.*;

import com.amazon.device.iap.b_2;
import com.amazon.device.iap.model.f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIAPManager.class)
public class AmazonTest extends IapTestBase {

	@Before
	public void store() {
		b_2.sUserId = "amzn1.user";
		b_2.sOwned.clear();
		b_2.sPurchaseReceipts.clear();
	}

	@Test
	public void buyInSandboxOutsideDevelopmentFails() {
		setup("AMAZON");
		IAPManager.RequestProduct(ID, "");
		assertTrue(called("nativeFailedTransactionCallback " + ID + " 1"));
	}

	@Test
	public void buyUnpaidFailsAndPaidIsPurchased() throws Exception {
		devBuild = true;
		setup("AMAZON");
		IAPManager.RequestProduct(ID, "");
		waitFor("nativeFailedTransactionCallback " + ID + " 1");
		b_2.sPurchaseReceipts.put(ID, new f(ID, f.Type.ENTITLED, new Date(), null));
		IAPManager.RequestProduct(ID, "");
		waitFor("nativePurchaseTransactionCallback " + ID);
	}

	@Test
	public void restoreReturnsOwnedEntitlement() throws Exception {
		b_2.sOwned.add(new f(ID, f.Type.ENTITLED, new Date(), null));
		setup("AMAZON");
		for (int i = 0; i < 100 && !called("nativeRestoreTransactionCallback " + ID); i++) {
			idle();
			Thread.sleep(50);
			IAPManager.RestorePurchases();
		}
		assertTrue(called("nativeRestoreTransactionCallback " + ID));
		assertFalse(called("nativeRestoreTransactionCallback " + ID2));
	}
}
