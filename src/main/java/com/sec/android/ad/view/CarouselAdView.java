/*
 * Shows a rotating carousel of ad images. loadAd resets the state and starts one AdAssetLoader per
 * image, with id 0 for the main image and 1 upward for the carousel URLs. Each drawable that
 * arrives through onImageLoaded is stored in imageCache under its index, and only index 0 reports
 * success or failure to the handler. A CarouselHandler message re-arms itself every 5 s, calling
 * showNextAd each time; that method finds the next cached image and passes it to
 * CarouselImageSwitcher, which slides it in over the fading previous one. Hiding, detaching, stop,
 * pause and destroy cancel the pending message, while start, resume and the window becoming
 * visible re-arm it.
 */
package com.sec.android.ad.view;

import android.content.Context;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sec.android.ad.callback.DrawableCallback;
import com.sec.android.ad.info.AdInfo;
import com.sec.android.ad.util.AdAssetLoader;
import com.sec.android.ad.util.AdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CarouselAdView extends AdBaseView
  implements DrawableCallback<Integer, Drawable, Movie>
{
  /**
   * Taken from carouselInfo.getImageCount(), not from the URL list size. It bounds the rotation
   * index and sets the refresh rate.
   */
  private int imageCount = 0;
  private int refreshRate = 0;
  /**
   * The next cache key to try. It wraps to 0 once it reaches imageCount, so only keys 0 to
   * imageCount-1 are ever read.
   */
  private int currentIndex = 0;
  private int carouselWidth = 0;
  private int carouselHeight = 0;
  private int backgroundColor = 16777215;

  private CarouselImageSwitcher imageSwitcher = null;

  private CarouselHandler animationHandler = null;
  /**
   * Keyed by the decimal string of the loader index. It stays null until the first loadAd; before
   * that, showNextAd returns false and showImageAt reports a failure.
   */
  private Map<String, Drawable> imageCache;

  public CarouselAdView(Context context, Handler handler, int type, int bgColor, int width, int height, int bgcol)
  {
    super(context, handler, type, bgColor, width, height);

    // The carousel image size comes from the third and fourth arguments, the same values that go
    // to super as type and bgColor. The fill colour comes from the last argument.
    this.carouselWidth = type;
    this.carouselHeight = bgColor;
    this.backgroundColor = bgcol;

    // This call must come after backgroundColor is set, because the switcher's constructor reads
    // it, along with height, to style its containers.
    init(context);
  }

  private void init(Context context) {
    this.imageSwitcher = new CarouselImageSwitcher(context, this);
    this.animationHandler = new CarouselHandler();
  }

  public void loadAd(AdInfo adInfo)
  {
    this.imageCount = 0;
    this.currentIndex = 0;

    AdInfo.CarouselInfo carouselInfo = adInfo.getCarouselInfo();

    List imageUrls = carouselInfo.getImageUrls();

    // The map is reused across loads. Clearing it keeps drawables from a previous ad out of the
    // rotation, and the +1 in the initial capacity leaves room for the main image at key 0.
    if (this.imageCache == null) {
      this.imageCache = new HashMap(imageUrls.size() + 1);
    } else {
      this.imageCache.clear();
    }

    this.imageCount = carouselInfo.getImageCount();

    updateRefreshRate();

    new AdAssetLoader(0, this, false).execute(new String[] { adInfo.getImageUrl() });

    int loaderId = 1;
    // loaderId is advanced in the loop's update clause, so the URLs get ids 1, 2, 3 and so on,
    // after the main image's 0.
    for (Iterator iterator = imageUrls.iterator(); iterator.hasNext(); loaderId++) { String imageUrl = (String)iterator.next();
      new AdAssetLoader(loaderId, this, false).execute(new String[] { imageUrl });
    }
  }

  public void stop()
  {
    stopAnimation();
  }

  public void destroy()
  {
    // Resetting the switcher makes the next image appear without a transition; the timer is then
    // stopped.
    if (this.imageSwitcher != null) {
      this.imageSwitcher.reset();
    }
    showNextAd();
    stopAnimation();
  }

  // five seconds per image, minus a small margin
  private void updateRefreshRate() {
    // Example: imageCount 3 gives 3*5*1000-200 = 14800 ms.
    this.refreshRate = (this.imageCount * 5 * 1000 - 200);
    AdLog.log(false, "[AdCarousel] imgcnt: " + this.imageCount + " carousel refreshRate: " + this.refreshRate);
  }

  public int getRefreshRate()
  {
    return this.refreshRate;
  }

  private boolean showNextAd() {
    AdLog.log(false, "[AdCarousel] showNextAd CURRENT: " + this.currentIndex);
    boolean nextAdShown = false;

    if (this.imageCache == null) {
      return false;
    }

    // skip images that have not been loaded
    Drawable drawable = this.imageCache.get(Integer.toString(this.currentIndex++));
    // The loop tries at most imageCount more keys, so when nothing is cached it stops with a null
    // drawable instead of spinning.
    for (int i = 0; (i < this.imageCount) && (drawable == null); i++) {
      if (this.currentIndex + 1 > this.imageCount)
        this.currentIndex = 0;
      drawable = this.imageCache.get(Integer.toString(this.currentIndex++));
    }

    if (this.imageSwitcher != null) {
      // A null drawable leaves the display unchanged, and the switcher returns false.
      nextAdShown = this.imageSwitcher.showDrawable(drawable);
    }

    if (this.currentIndex + 1 > this.imageCount) {
      this.currentIndex = 0;
    }

    return nextAdShown;
  }

  private void startAnimation() {
    if (this.animationHandler != null) {
      // Removing the queued message first keeps at most one pending tick, so repeated start or
      // resume calls do not speed up the rotation.
      if (this.animationHandler.hasMessages(1)) {
        this.animationHandler.removeMessages(1);
      }
      AdLog.log(false, "[AdCarousel] startAnimationHandler");
      this.animationHandler.sendEmptyMessageDelayed(1, 5000L);
    }
  }

  private void stopAnimation() {
    if (this.animationHandler != null) {
      AdLog.log(false, "[AdCarousel] stopAnimationHandler");
      this.animationHandler.removeMessages(1);
    }
  }

  private void showImageAt(int index, Drawable drawable) {
    if (this.imageCache == null) {
      notifyLoadFailed();
    } else {
      // A null drawable is stored too. showNextAd treats it like a missing key and skips it.
      this.imageCache.put(Integer.toString(index), drawable);

      // Only the main image at index 0 decides the loaded or failed notification; the carousel
      // images arriving later send nothing.
      if (index == 0) {
        if (drawable != null) notifyLoaded(); else
          notifyLoadFailed();
      }
    }
  }

  public void setVisibility(int visibility)
  {
    // Only the values 4 and 8 stop the timer. Other values do not restart it; that is left to
    // onWindowVisibilityChanged, start or resume.
    if (4 == visibility) {
      stopAnimation();
    } else if (8 == visibility) {
      stopAnimation();
    }
    super.setVisibility(visibility);
  }

  protected void onDetachedFromWindow()
  {
    stopAnimation();
    super.onDetachedFromWindow();
  }

  protected void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    // Any window visibility other than 4 or 8 re-arms the timer, replacing any message already
    // queued.
    if ((4 == visibility) || (8 == visibility)) {
      stopAnimation();
    } else {
      startAnimation();
    }
  }

  public void resume()
  {
    startAnimation();
  }

  public void pause() {
    stopAnimation();
  }

  public void start() {
    startAnimation();
  }

  @Override
  public void onImageLoaded(Integer index, Drawable drawable) {
    showImageAt(index.intValue(), drawable);
  }

  private class CarouselHandler extends Handler
  {
    private CarouselHandler()
    {
    }

    public void handleMessage(Message msg)
    {
      switch (msg.what) {
      case 1:
        // The tick is rescheduled whether or not an image was shown, so rotation keeps polling the
        // cache until something stops it.
        if (CarouselAdView.this.showNextAd())
          CarouselAdView.this.startAnimation();
        else {
          CarouselAdView.this.startAnimation();
        }

        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  }

  public class CarouselImageSwitcher
  {
    ImageView imageView1;
    ImageView imageView2;
    RelativeLayout parentLayout = null;

    RelativeLayout primaryContainer = null;
    RelativeLayout secondaryContainer = null;

    /**
     * Either 1 or 2. It picks which of the two ImageViews counts as current.
     */
    int currentSlot = 1;

    /**
     * True until the first image is placed, and set back to true by reset. While true, the image
     * appears without any animation.
     */
    private boolean firstTransition = true;

    public CarouselImageSwitcher(Context context, RelativeLayout parentLayout)
    {
      this.imageView1 = new ImageView(context);
      this.imageView2 = new ImageView(context);

      this.imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
      this.imageView2.setScaleType(ImageView.ScaleType.FIT_XY);

      this.parentLayout = parentLayout;

      this.primaryContainer = new RelativeLayout(context);
      // Both containers span a layout width of -1 at the view's height and fill with
      // backgroundColor behind the image.
      this.primaryContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, CarouselAdView.this.height));
      this.primaryContainer.setGravity(17);
      this.primaryContainer.setBackgroundColor(CarouselAdView.this.backgroundColor);

      this.secondaryContainer = new RelativeLayout(context);
      this.secondaryContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, CarouselAdView.this.height));
      this.secondaryContainer.setGravity(17);
      this.secondaryContainer.setBackgroundColor(CarouselAdView.this.backgroundColor);
    }

    public void reset()
    {
      // The containers are emptied but stay attached to parentLayout. The next showDrawable
      // removes them, because firstTransition is true again.
      this.currentSlot = 1;

      this.firstTransition = true;
      this.imageView1.setAnimation(null);
      this.imageView2.setAnimation(null);
      this.imageView1.setImageDrawable(null);
      this.imageView2.setImageDrawable(null);

      this.primaryContainer.setAnimation(null);
      this.primaryContainer.removeAllViews();

      this.secondaryContainer.setAnimation(null);
      this.secondaryContainer.removeAllViews();
    }

    private ImageView currentImageView() {
      return this.currentSlot == 1 ? this.imageView1 : this.imageView2;
    }

    private ImageView nextImageView() {
      return this.currentSlot == 1 ? this.imageView2 : this.imageView1;
    }

    /**
     * The slot is toggled before the drawable is set, so the new image goes into the view that was
     * current until now. From the start, the first image lands in imageView1 and the second in
     * imageView2, while imageView1 stays as the outgoing one.
     */
    protected boolean showDrawable(Drawable drawable) {
      boolean result = false;

      if (drawable != null) {
        AdLog.log(false, "[AdCarousel] setNextImageView");

        toggleSlot();
        nextImageView().setImageDrawable(drawable);

        if (this.firstTransition)
        {
          // On the first image, parentLayout is emptied and holds only the secondary container
          // with the new image.
          if (this.parentLayout.getChildCount() > 0) {
            this.parentLayout.removeAllViews();
          }

          if (this.secondaryContainer.getChildCount() > 0) {
            this.secondaryContainer.removeAllViews();
          }

          this.secondaryContainer.addView(nextImageView(), new RelativeLayout.LayoutParams(CarouselAdView.this.carouselWidth, CarouselAdView.this.carouselHeight));
          this.parentLayout.addView(this.secondaryContainer, new RelativeLayout.LayoutParams(-1, CarouselAdView.this.carouselHeight));
          this.firstTransition = false;
        } else {
          // On later images, the layout is rebuilt with the outgoing image in primaryContainer at
          // index 0 and the incoming one in secondaryContainer at index 1, drawn on top.
          this.primaryContainer.removeAllViews();
          this.secondaryContainer.removeAllViews();

          this.parentLayout.removeAllViews();

          this.primaryContainer.addView(currentImageView(), new RelativeLayout.LayoutParams(CarouselAdView.this.carouselWidth, CarouselAdView.this.carouselHeight));
          this.parentLayout.addView(this.primaryContainer, 0, new RelativeLayout.LayoutParams(-1, CarouselAdView.this.carouselHeight));

          this.secondaryContainer.addView(nextImageView(), new RelativeLayout.LayoutParams(CarouselAdView.this.carouselWidth, CarouselAdView.this.carouselHeight));
          this.parentLayout.addView(this.secondaryContainer, 1, new RelativeLayout.LayoutParams(-1, CarouselAdView.this.carouselHeight));

          // Both animations start together: the new image slides over 500 ms while the old one
          // fades over 600 ms.
          slideIn();
          fadeOut();
        }
        result = true;
      }
      return result;
    }

    private void toggleSlot() {
      if (this.currentSlot == 1)
        this.currentSlot = 2;
      else
        this.currentSlot = 1;
    }

    private void slideIn()
    {
      // Only the x value moves, from 1.0 to 0.0, in the units set by the type arguments. The y
      // values stay at 0.
      TranslateAnimation slide_in = new TranslateAnimation(1, 1.0F, 1, 0.0F, 2, 0.0F, 2, 0.0F);
      slide_in.setDuration(500L);
      slide_in.setInterpolator(new AccelerateDecelerateInterpolator());
      this.secondaryContainer.startAnimation(slide_in);
    }

    private void fadeOut()
    {
      Animation fade_out = AnimationUtils.loadAnimation(CarouselAdView.this.getContext(), android.R.anim.fade_out);
      fade_out.setDuration(600L);
      this.primaryContainer.startAnimation(fade_out);
    }
  }
}
