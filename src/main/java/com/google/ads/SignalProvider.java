package com.google.ads;

import android.content.Context;

/**
 * Interface for ad request signal generators.
 */
public interface SignalProvider {
  /**
   * Returns the basic signal for the given context.
   */
  public String getSignal(Context context);
  public String getExtendedSignal(Context context, String slotId);
}
