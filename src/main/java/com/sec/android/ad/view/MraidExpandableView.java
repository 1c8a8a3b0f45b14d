/*
 * An MraidView that serves as the expanded MRAID view. `setAdData` must run before `loadAd`,
 * because `loadAd` reads the stored AdInfo without a null check. The constructor installs
 * `ExpandMessageHandler`, which forwards progress, failure and close codes to the handler from
 * `setActivityHandler`. That handler must be set before the view sends messages, because it is
 * used unchecked. The back key first releases a running player; otherwise it moves back in the
 * view's history.
 */
package com.sec.android.ad.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mraid.controller.util.MraidPlayer;
import com.mraid.view.MraidView;
import com.sec.android.ad.AdEventListener;
import com.sec.android.ad.util.AdLog;
import com.sec.android.ad.info.AdInfo;
import com.sec.android.ad.vast.VastTracker;

public class MraidExpandableView extends MraidView implements AdExpandListener {

	/**
	 * Created in the constructor, so it is non-null once construction ends.
	 */
	private ExpandMessageHandler messageHandler = null;
	private Handler activityHandler = null;
	private MraidPlayer player = null;
	
	AdEventListener listener;
	AdInfo adInfo;

	@Override
	public void onAdReady() {
	}

	/**
	 * Needs `setAdData` first. The vendor must be non-null; it is compared to "sec" ignoring case.
	 * Progress code 21 is sent before loading, and the loaded content is the redirect base, params
	 * and click URL joined together.
	 */
	@Override
	public void loadAd() {
		String htmlbuf_full = adInfo.getRedirectUrl()+adInfo.getRedirectParams()+adInfo.getClickUrl();
		boolean isSecVendor = adInfo.getVendor().toLowerCase().equals("sec");
		this.setSecVendor(isSecVendor);
		this.setClickURL(adInfo.getClickUrl());
		this.setCodeBase(adInfo.getClickUrl());
		if(messageHandler!=null) {
			messageHandler.sendEmptyMessage( 21 );
		}
	
		this.setIsHtmlFileUrl(true);
		loadContent(htmlbuf_full);
	}

	@Override
	public void trackExpandUrl(Bundle bundle) {
		if (bundle != null) {
			String expand_url = bundle.getString("expand_url");
			VastTracker tracker = new VastTracker(getContext(),
					"cktvo");
			tracker.track("cktvo" + expand_url,
					"");
		}
	}
	
	@Override
	public void setActivityHandler(Handler activityHandler) {
		AdLog.info(false, "jb!!", "[AdMraidExpandable] set ActivityHandler");
		this.activityHandler = activityHandler;
	}

	@Override
	public void onExpandClose() {

		AdLog.warn(false, "jb", "expandclse");
		
	}

	@Override
	public void onExpandView(View view) {
		
	}
	
	public void setAdData(AdInfo adInfo,AdEventListener listener) {

		this.adInfo = adInfo;
		this.listener = listener;

	}
	
	/**
	 * If a player exists, releases and clears it and returns false. Otherwise it goes back in
	 * history when it can, and returns true even when there is no history. The key code is not
	 * examined.
	 */
	@Override
	public boolean handleBackKey(int keyCode) {
		boolean isHandled = false;
		AdLog.debug(false, "BACK Key pressed");
		if(player != null) {
			player.releasePlayer();
			player = null;
		} else {
			if(this.canGoBack())
				this.goBack();
			isHandled = true;
		}

		return isHandled;
	}

	/**
	 * Both load-finished (7) and load-failed (9) hide progress with 22, and 9 sends 11 after it. A
	 * click (10) is only logged.
	 */
	private class ExpandMessageHandler extends BaseMessageHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AdLog.debug(false, "msg"+msg.getWhen());
			switch (msg.what) {
			case 21:
				AdLog.debug(false, "UI_PROGRESSBAR_VISIBLE");
				activityHandler.sendEmptyMessage(21);
				break;
			case 22:
				AdLog.debug(false, "UI_PROGRESSBAR_INVISIBLE");
				activityHandler.sendEmptyMessage(22);
				break;
			case 7:
				AdLog.debug(false, "UI_LOAD_FINISHED");
				activityHandler.sendEmptyMessage(22);
				break;
			case 9:
				AdLog.debug(false, "UI_LOAD_FAILED");
				activityHandler.sendEmptyMessage(22);
				activityHandler.sendEmptyMessage(11);
				break;
			case 10:
				AdLog.debug(false, "UI_ADCLICKED");
				break;
			case 11:
				AdLog.debug(false, "UI_CLOSED");
				activityHandler.sendEmptyMessage(11);
				break;
				
			}
		}
	}

	@Override
	public void setMode(int mode) {
		
	}
	
	@Override
	public void onResume() {
		
		AdLog.debug(false, "AdMraidExpandableOnResume();");
		
	}


	@Override
	public void onPause() {
	
		AdLog.debug(false, "AdMraidExpandableOnPause()");
		
	}
	
	/**
	 * The handler is built and registered at construction, so `loadAd` can send through it right
	 * away.
	 */
	public MraidExpandableView(Context viewContext) {
		super(viewContext);
		messageHandler = new  ExpandMessageHandler();
		this.setSendMessageListener(messageHandler);
	}
	
}
