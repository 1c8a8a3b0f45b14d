package com.google.ads;

import java.util.Map;

/**
 * Handles GMSGs that trigger resizing the {@link GoogleAdView} on which the ad
 * is being displayed.
 */
class ResizeGmsgHandler implements UrlGmsgHandler {

  @Override
  public void handle(Map<String, String> gmsg, GoogleAdView adView) {
    // Missing size values default to the current ad size, missing margins to 0.
    String width = gmsg.get("width");
    String height = gmsg.get("height");
    String x = gmsg.get("left");
    String xEnd = gmsg.get("right");
    String y = gmsg.get("top");
    String yEnd = gmsg.get("bottom");
    int widthValue, heightValue, xValue, yValue, xEndValue, yEndValue;

    try {
      widthValue = width != null ? Integer.parseInt(width) :
          adView.getAdWidth();
      heightValue = height != null ? Integer.parseInt(height) :
          adView.getAdHeight();
      xValue = x != null ? Integer.parseInt(x) : 0;
      xEndValue = xEnd != null ? Integer.parseInt(xEnd) : 0;
      yValue = y != null ? Integer.parseInt(y) : 0;
      yEndValue = yEnd != null ? Integer.parseInt(yEnd) : 0;
    } catch (NumberFormatException e) {
      // Any unparsable value drops the whole message, so a partial resize never happens.
      return;
    }

    // A different size means a plain resize; otherwise the margins decide.
    if (widthValue != adView.getAdWidth() || heightValue != adView.getAdHeight()) {
      // Check whether we're already in expanded mode.
      if (adView.isExpanded()) {
        // Expansion ends before resizing, so the new size applies to the collapsed view.
        adView.endExpansion();
      }
      adView.resize(widthValue, heightValue);
    } else if (adView.isExpanded() && xValue == 0 && xEndValue == 0 && yValue == 0 && yEndValue == 0) {
      // All-zero margins while expanded mean collapse.
      adView.collapse();
    } else {
      if (!adView.isExpanded() && isValidRect(yValue, yEndValue, xValue, xEndValue)) {
        adView.expand(yValue, yEndValue, xValue, xEndValue);
      }
    }
  }

  /**
   * True only when every margin is non-negative and at least one is positive; for example 0,10,0,0
   * is valid and 0,0,0,0 is not.
   */
  private static boolean isValidRect(int y, int yEnd, int x, int xEnd) {
    if (y > 0 || yEnd > 0 || x > 0 || xEnd > 0) {
      if (y >= 0 && yEnd >= 0 && x >= 0 && xEnd >= 0) {
        return true;
      }
    }
    return false;
  }
}
