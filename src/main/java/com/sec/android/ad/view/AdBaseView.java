/*
 * Base RelativeLayout for ad views. It stores the requested size and a Handler, sizes itself at
 * construction, and reports load results and expansion to that Handler as Messages with what codes
 * 7, 9 and 10. The loading and lifecycle methods here are empty hooks for subclasses. The alias
 * methods forward to them, so an override of loadAd, stop, start or resume is reached through
 * either name.
 */
package com.sec.android.ad.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.sec.android.ad.AdError;
import com.sec.android.ad.callback.AdLifecycle;
import com.sec.android.ad.info.AdInfo;

public class AdBaseView extends RelativeLayout
  implements AdLifecycle
{
  protected int width;
  protected int height;
  protected Handler handler;
  protected int adWidth;
  protected int adHeight;

  public AdBaseView(Context context, Handler handler, int width, int height)
  {
    super(context);

    this.width = width;
    this.height = height;
    this.handler = handler;
    adWidth = width;
    adHeight = height;
    applySize();
  }

  /**
   * The type and bgColor arguments are not stored here. This form sets a layout width of -1 with
   * the given height, instead of the exact width used by the other constructor.
   */
  public AdBaseView(Context context, Handler handler, int type, int bgColor, int width, int height)
  {
    super(context);

    this.width = width;
    this.height = height;
    this.handler = handler;
    adWidth = width;
    adHeight = height;
    applyFullWidth();
  }

  public void applySize() {
    setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));
  }

  public void applyFullWidth() {
    setLayoutParams(new RelativeLayout.LayoutParams(-1, this.height));
  }

  public void loadAd(AdInfo adInfo) {
  }

  public void stop() {
  }

  public void destroy() {
  }

  protected void notifyLoaded() {
    // Without a handler, load results are dropped silently. The same holds in every notify method.
    if (this.handler == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 7;
    this.handler.sendMessage(msg);
  }

  protected void notifyLoadFailed() {
    if (this.handler == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 9;

    // The failure message carries an AdError in msg.obj, built with a null first argument and a
    // fixed text.
    AdError error = new AdError(null, "fail to load adImage");
    msg.obj = error;
    this.handler.sendMessage(msg);
  }

  protected void notifyExpanded(boolean showOptOutIcon, int width, int height) {
    if (this.handler != null)
    {
      // without a custom close and without a size, send the bare message
      if ((showOptOutIcon) || (
        (width >= 0) || (height >= 0)))
      {
        // Example: (false, 0, -1) takes this branch because width is 0 or more, while (false, -1,
        // -1) sends the empty message instead.
        Message msg = this.handler.obtainMessage(10);
        Bundle bundle = new Bundle();
        bundle.putBoolean("useCustomClose", showOptOutIcon);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
      }
      else {
        this.handler.sendEmptyMessage(10);
      }
    }
  }

  // The names the view subclasses call, pointed at the members above.
  public void bindAd(AdInfo adInfo) { loadAd(adInfo); }
  protected void notifyAdLoaded() { notifyLoaded(); }
  protected void notifyAdFailed() { notifyLoadFailed(); }
  protected void expand(boolean showOptOutIcon, int width, int height) { notifyExpanded(showOptOutIcon, width, height); }
  public void attachContent() {}
  public void onStart() { start(); }
  public void onResume() { resume(); }
  public void onStop() { stop(); }
  public void onDestroy() { destroy(); }

  @Override
  public void resume()
  {
  }

  @Override
  public void pause()
  {
  }

  @Override
  public void start()
  {
  }
}
