/*
 * Shows an MRAID ad inside the base ad view, using one MraidView sized to the ad slot. The
 * constructor builds the views and installs a private message handler. `bindAd` then sets the
 * zoom, feeds the creative markup and click URL to the MraidView, and starts loading. While the
 * creative runs, the handler turns MraidView messages into expand calls or into codes sent to the
 * event handler given to the constructor.
 */
package com.sec.android.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mraid.view.MraidView;
import com.sec.android.ad.util.AdLog;
import com.sec.android.ad.info.AdInfo;

public class MraidAdView extends AdBaseView {

    /**
     * Receives the relayed status codes. It is the same handler passed to the superclass
     * constructor.
     */
    private Handler eventHandler = null;
    LinearLayout container = null;
    private MraidMessageHandler messageHandler = null;
    private int adType;

    private MraidView mraidView = null;

	public MraidAdView(Context viewContext, Handler eventHandler, int width,
			int height) {
        super(viewContext, eventHandler, width, height);

	    this.eventHandler = eventHandler;
	    initViews(viewContext);
	}

    /**
     * Runs from the constructor, after the superclass constructor, so the `adWidth` and `adHeight`
     * inherited from AdBaseView are read at that point.
     */
    private void initViews(Context viewContext) {
        container = new LinearLayout(viewContext);
        mraidView = new MraidView(viewContext);
        messageHandler = new MraidMessageHandler();
        // The listener is installed here, before `bindAd` can load anything, so every message from
        // the creative's first load reaches `MraidMessageHandler`.
        mraidView.setSendMessageListener(messageHandler);
        setGravity(Gravity.CENTER);
        addView(mraidView, new RelativeLayout.LayoutParams(adWidth, adHeight));
        setBackgroundColor(Color.WHITE);
    }

	@Override
	public void bindAd(AdInfo adInfo) {
	    // The ad type is stored before loading starts, because message 7 from the load is checked
	    // against it in the handler.
	    adType = adInfo.getAdType();
        // The zoom is set before `configureMraid` calls `loadContent`, so the first render already
        // uses it.
        mraidView.setInitialScale(calculateScale(adInfo));
        configureMraid(adInfo);
        mraidView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
	}

    /**
     * Lets the base handler see each message first, then maps MraidView codes. Codes 21, 22 and 11
     * pass through unchanged, 7 and 9 become progress and close codes, and any other code gets
     * only the base handling.
     */
    private class MraidMessageHandler extends BaseMessageHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Expand request. When a key is missing from the bundle, the defaults are false
                // and -1 for the width and height.
                case 10:
                    Bundle data = msg.getData();
                    boolean useCustomClose = data.getBoolean("useCustomClose", false);
                    int width = data.getInt("width", -1);
                    int height = data.getInt("height", -1);
                    expand(useCustomClose, width, height);
                    break;
                case 21:
                    eventHandler.sendEmptyMessage(21);
                    break;
                case 22:
                    eventHandler.sendEmptyMessage(22);
                    break;
                // Load finished: hides progress. Only ad type 94 reports the ad as loaded from
                // here.
                case 7:
                    eventHandler.sendEmptyMessage(22);
                    if (adType == 94)
                        notifyAdLoaded();
                    break;
                // Load failed: sends 22 and then 11, in that order, so progress is hidden before
                // the close code arrives.
                case 9:
                    eventHandler.sendEmptyMessage(22);
                    eventHandler.sendEmptyMessage(11);
                    break;
                case 11:
                    eventHandler.sendEmptyMessage(11);
                    break;
            }
        }
    }

    /**
     * Returns a percentage zoom that fits the creative's width to the slot. For a 480 px slot and
     * a 320 px creative, 480/320 = 1.5, giving 150. The int cast truncates. A zero creative width
     * gives float Infinity, which casts to Integer.MAX_VALUE.
     */
    private int calculateScale(AdInfo adInfo) {
        int scale = (int) (((float) (adWidth) / adInfo.getWidth()) * 100f);
        AdLog.info(false, "[AdMraid] Scale: " + scale);
        return scale;
    }

    private void configureMraid(AdInfo adInfo) {
        String html = adInfo.getContent();
        StringBuffer htmlbuf = new StringBuffer();
        htmlbuf.append("<!doctype html>" +
                "<html>" +
                "<head><title>Advertisement</title>" +
                "<script type='text/javascript'>function clkimp(url)" +
                "{var imgObj = new Image(); imgObj.src=url;}</script>" +
                "</head>");

        htmlbuf.append(html).append("</html>");
        // The click URL is the redirect base, then the redirect params, then the ad's click URL,
        // joined with no separator.
        String clickUrl = adInfo.getRedirectUrl() + adInfo.getRedirectParams() + adInfo.getClickUrl();
        mraidView.setClickURLForMraid20(clickUrl);
    	mraidView.setCodeBase(html);
    	mraidView.setIsHtmlFileUrl(true);
    	// The creative's native size is passed on before `loadContent`, so MraidView has it when
    	// the markup loads.
    	mraidView.setCreativeWidth(adInfo.getWidth());
    	mraidView.setCreativeHeight(adInfo.getHeight());
    	mraidView.loadContent(html);	
    }
}
