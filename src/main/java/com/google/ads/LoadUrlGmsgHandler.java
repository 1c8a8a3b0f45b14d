package com.google.ads;

import android.util.Log;

import java.util.Map;

/**
 * Sets the {@link GoogleAdView} to load an ad from a particular URL.
 */
class LoadUrlGmsgHandler implements UrlGmsgHandler {

  @Override
  public void handle(Map<String, String> gmsg, GoogleAdView adView) {
    String src = gmsg.get("src");
    // Without a src the message is logged and dropped; the view is left unchanged.
    if (src == null) {
      Log.e("LoadAdResponse", "ERROR: src parameter not found in loadAdUrl");
    } else {
      adView.loadAdUrl(src);
    }
  }
}
