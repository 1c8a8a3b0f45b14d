/*
 * Reads the optional integer bounds w, h, x and y from an overlay's message and passes them to the
 * controller. It activates the overlay with true for a=1 or false for a=0, and otherwise only
 * updates its bounds. Messages from web views other than OverlayWebView are only logged.
 */
package com.google.ads;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.ads.internal.AdWebViewController;
import com.google.ads.internal.OverlayWebView;
import com.google.ads.util.AdLog;

import java.util.HashMap;

/**
 * Handles activation GMSGs from overlays.
 */
public class ActivationOverlayGmsgHandler implements GmsgHandler {
  @Override
  public void handleGmsg(AdWebViewController controller, HashMap<String, String> paramsMap,
      WebView webView) {
    if (webView instanceof OverlayWebView) {
      // A value of -1 marks a bound that was absent or empty, and it is passed through unchanged.
      int endWidth = -1;
      int endHeight = -1;
      int closeX = -1;
      int closeY = -1;
      try {
        if(!TextUtils.isEmpty(paramsMap.get("w"))) {
          endWidth = Integer.parseInt(paramsMap.get("w"));
        }
        if(!TextUtils.isEmpty(paramsMap.get("h"))) {
          endHeight = Integer.parseInt(paramsMap.get("h"));
        }
        if(!TextUtils.isEmpty(paramsMap.get("x"))) {
          closeX = Integer.parseInt(paramsMap.get("x"));
        }
        if(!TextUtils.isEmpty(paramsMap.get("y"))) {
          closeY = Integer.parseInt(paramsMap.get("y"));
        }
      } catch (NumberFormatException e) {
        AdLog.info("Invalid number format in activation overlay response.", e);
        // One malformed number drops the whole message, so the controller is not called at all.
        return;
      }

      // "a=1" or "a=0" activates the overlay now; otherwise only the bounds are passed on.
      if (paramsMap.get("a") != null && paramsMap.get("a").equals("1")) {
        controller.activateOverlay(null, true, closeX, closeY, endWidth, endHeight);
      } else if (paramsMap.get("a") != null && paramsMap.get("a").equals("0")) {
        controller.activateOverlay(null, false, closeX, closeY, endWidth, endHeight);
      } else {
        controller.updateOverlay(closeX, closeY, endWidth, endHeight);
      }
    } else {
      AdLog.error("Trying to activate an overlay when this is not an overlay.");
    }
  }
}
