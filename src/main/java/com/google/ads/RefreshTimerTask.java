/*
 * Refreshes an ad through a weakly held controller, so a scheduled refresh does not stop the
 * controller from being garbage collected.
 */
package com.google.ads;

import com.google.ads.internal.AdWebViewController;
import com.google.ads.util.AdLog;

import java.lang.ref.WeakReference;

/**
 * Refreshes the ad, unless it has already been garbage collected.
 */
public class RefreshTimerTask implements Runnable {
  private WeakReference<AdWebViewController> webViewRef;

  public RefreshTimerTask(AdWebViewController webView) {
    webViewRef = new WeakReference<AdWebViewController>(webView);
  }
  @Override
  public void run() {
    // The reference is read once into a local so it cannot be cleared between the check and the
    // use.
    AdWebViewController webView = webViewRef.get();

    if (webView == null) {
      AdLog.debug("The ad must be gone, so cancelling the refresh timer.");
    } else {
      webView.refreshAd();
    }
  }
}
