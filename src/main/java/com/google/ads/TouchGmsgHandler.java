/*
 * Turns a message's tx, ty and td values into a synthetic touch on the ad's signal generator,
 * unless the activity is gone.
 */
package com.google.ads;

import android.app.Activity;
import android.webkit.WebView;

import com.google.ads.internal.AdWebViewController;
import com.google.ads.util.AdLog;

import java.util.HashMap;

/**
 * Handles GMSGs related to touch coordinates.
 */
public class TouchGmsgHandler implements GmsgHandler {

  @Override
  public void handleGmsg(AdWebViewController controller, HashMap<String, String> paramsMap,
      WebView webView) {
    Activity activity = (Activity) controller.getAdState().activity.get();
    if (activity == null) {
      AdLog.warn("Activity was null while responding to touch gmsg.");
      return;
    }

    String touchXString = paramsMap.get("tx");
    String touchYString = paramsMap.get("ty");
    String durationString = paramsMap.get("td");
    // Integer.parseInt also throws NumberFormatException for null, so a missing parameter is
    // logged like a malformed one and no touch is recorded.
    try {
      int touchX = Integer.parseInt(touchXString);
      int touchY = Integer.parseInt(touchYString);
      int duration = Integer.parseInt(durationString);
      // The generator scales the coordinates by display density and replaces any earlier up event.
      controller.getAdState().signalGenerator.get().recordSyntheticTouch(touchX, touchY, duration);
    } catch (NumberFormatException e) {
      AdLog.warn("Could not parse touch parameters from gmsg.");
    }
  }
}
