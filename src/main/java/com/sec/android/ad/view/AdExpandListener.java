/*
 * Declares the calls an expandable ad container accepts: a mode, the view to host, a handler for
 * activity messages, numeric commands, ad rotation, animation control, and pause and resume.
 */
package com.sec.android.ad.view;

import android.os.Handler;
import android.view.View;

public abstract interface AdExpandListener
{
  public abstract void setMode(int mode);

  public abstract void attachView(View view);

  public abstract void setActivityHandler(Handler handler);

  public abstract boolean handleCommand(int command);

  public abstract void showNextAd();

  public abstract void startAnimation();

  public abstract void stopAnimation();

  public abstract void onPause();

  public abstract void onResume();
}
