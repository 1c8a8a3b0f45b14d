/*
 * Runs the IAP lifecycle through main with the IAP build flag on, in the order the engine uses.
 * Creating main records nativeOnCreate first, Initialize asks for setup, and the test answers it
 * with one maintained product. A purchase request starts the purchase activity, and its cancelled
 * result, delivered to main, ends as failure code 0. A full lifecycle cycle follows, then the
 * destroy hook, which must record nativeOnDestroy last. The flag and native mode are static, so
 * dropFlag resets both afterwards.
 */
package com.zenlelor.namcoworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.zenlelor.iap.Google_v3.IabHelper;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.iap.ShadowIAPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import com.zenlelor.nusdk.NuServer;
import com.zenlelor.nusdk.core.NuCore;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerFMKTest
{
	@After
	public void dropFlag()
	{
		BuildConfig.m_bAddIAP = false;
		IAPManager.setNativeEnabled(false);
	}

	@Test
	public void iapLifecycleRunsFromMainAndPurchaseResultComesBackThroughIt()
	{
		// Clearing here makes indices 0 and 1 refer to this test's own calls.
		ShadowIAPManager.calls.clear();
		BuildConfig.m_bAddIAP = true;
		NuCore.Servers.setSdrUrl(NuServer.sdr());
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		main activity = controller.get();
		assertEquals("nativeOnCreate", ShadowIAPManager.calls.get(0));

		// the engine starts the store and answers its setup request
		IAPManagerFMK.Initialize();
		assertEquals("nativeRequestSetup", ShadowIAPManager.calls.get(1));
		// Keys and values are parallel arrays; each key takes the value at the same index.
		IAPManager.SetupAppConfig(new String[] {"iap.type", "use.system.alert", "debug", "use.deprecated.google_v2", "use.encryption"},
				new String[] {"GOOGLE", "FALSE", "FALSE", "FALSE", "TRUE"});
		IAPManager.SetupProducts(new String[] {"com.zenlelor.namcoworks.unlock"}, new String[] {"unlock"}, new String[] {"maintained"});
		IAPManager.SetupProductsDetails(new String[] {"Unlock"}, new String[] {"Full game"}, new String[] {"1.99"});
		assertTrue(ShadowIAPManager.calls.contains("nativeCheckProductsStateSuccesCallback"));

		shadowOf(AccountManager.get(activity)).addAccount(new Account("p@example.com", "com.google"));
		IAPManager.RequestProduct("com.zenlelor.namcoworks.unlock", "");
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, purchase.intent.getAction());
		// The result goes to main, not to IAPManager directly, so main's forwarding is what
		// produces the failure callback.
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowIAPManager.calls.contains("nativeFailedTransactionCallback com.zenlelor.namcoworks.unlock 0"));

		controller.pause().stop().start().resume();
		IAPManagerFMK.onDestroy(); // main.onDestroy's hook; main's own destroy ends the process
		assertEquals("nativeOnDestroy", ShadowIAPManager.calls.get(ShadowIAPManager.calls.size() - 1));
	}
}
