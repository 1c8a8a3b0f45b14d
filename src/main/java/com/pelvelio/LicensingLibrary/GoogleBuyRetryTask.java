/*
 * Timer task that opens the GOOGLE_BUY_URL setting in a VIEW intent and then finishes the buy
 * screen. When scheduled on a Timer, it runs on that timer's thread.
 */
package com.pelvelio.LicensingLibrary;

import android.content.Intent;
import android.net.Uri;

import com.zenlelor.drm.DRMModule;

import java.util.TimerTask;

class GoogleBuyRetryTask extends TimerTask
{
	final BuyScreen screen;
	
	GoogleBuyRetryTask(BuyScreen owner)
	{
		this.screen = owner;
	}
	public void run()
	{
		this.screen.startActivity(new Intent( "android.intent.action.VIEW", Uri.parse(DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL))));
		this.screen.finish();
	}
}
