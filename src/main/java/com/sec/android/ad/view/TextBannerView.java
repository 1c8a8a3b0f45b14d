/*
 * Renders text banner ads in two ways. For ad type 6, a layout is built once, vertical when the
 * slot width equals the scaled 300x250 width and horizontal otherwise. Its icon and thumbnail load
 * asynchronously, and `flipHandler` switches a TextSwitcher between the primary and extended text
 * every five seconds. Load is reported only after both images arrive. Other types use one bold
 * TextView with an optional thumbnail; a text-only ad reports loaded at once, while a thumbnail ad
 * waits for the image. Pixel sizes are design values times `y` divided by the matched size type's
 * height. Callers run `bindAd` before `attachContent`, and lifecycle and visibility callbacks
 * start or stop the rotation.
 */
package com.sec.android.ad.view;

import android.content.Context;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sec.android.ad.callback.DrawableCallback;
import com.sec.android.ad.util.AdAssetLoader;
import com.sec.android.ad.util.ScreenUtil;
import com.sec.android.ad.util.TextSizeUtil;
import com.sec.android.ad.info.AdInfo;
import com.sec.android.ad.info.AdSizeType;

public class TextBannerView extends AdBaseView implements 
	DrawableCallback<Integer, Drawable, Movie> {

	/**
	 * The only message code `flipHandler` acts on.
	 */
	private static final int EXTENDED_TEXT_TIMING_MSG = 1;
    /**
     * Delay between text flips, in milliseconds.
     */
    private static final int FLIPING_TIME_DELAY = 5*1000;
    private static final int TEXT_BANNER_TYPE = 6;

	private TextSwitcher textSwitcher;
    private RelativeLayout layout;
    /**
     * Built at field initialisation. ViewSwitcher calls `makeView` as soon as `setFactory` runs,
     * and `makeView` reads `layoutVariant` and `getTextSize`, so both must be set before a build
     * method installs the factory.
     */
    ViewSwitcher.ViewFactory vFactory = new TextViewFactory(this);
    private ImageView btmImageView = null;
	private ImageView topImageView = null;
	
	/**
	 * Slot height over the design height. Each build method recomputes it before use.
	 */
	private double scale;
	private int spacerWidth = 0;
    /**
     * The slot's pixel width and height, as given to the constructor.
     */
    private int x = 0;
	private int y = 0;
		
	/**
	 * Counts images applied for type 6. A value of -1 means a result has already been reported; a
	 * failure is reported only while the count is not -1.
	 */
	private int loadedCount = 0;
    private int adType;
    /**
     * Defaults to 320x50 until `setAdSize` matches the bound ad.
     */
    private AdSizeType adSizeType = AdSizeType.BANNER_320x50;

    private final TextFlipHandler flipHandler;
    private final float density;

	private TextView textView;
	private ImageView thumbnailView;
	private RelativeLayout thumbnailContainer;
	
	private LinearLayout bannerLayout;
	
	private static final int TEXT_BANNER_ICON_IMAGE = 1;
    private static final int TEXT_BANNER_THUMBNAIL_IMAGE = 2;
    private static final int TEXT_BANNER_HORIZONTAL = 1;
    /**
     * Package-private because TextViewFactory compares against it.
     */
    static final int TEXT_BANNER_VERTICAL = 2;
    private static final int TEXT_ONLY_LAYOUT = 1001;
    private static final int TEXT_THUMBNAIL_LAYOUT = 1002;
    
    private int layoutType;
    /**
     * Chosen in `bindAd` before a layout is built, and read by TextViewFactory.
     */
    int layoutVariant;
    
    /**
     * The extended text shown on alternate flips. It is set to "" when absent, which keeps
     * rotation off.
     */
    private String side_text2;    
    private String side_text1;
    /**
     * Design-pixel sizes filled by `applyDimensions`, then multiplied by `scale` when views are
     * built.
     */
    private int leftSectionWidth=0;
    private int iconSize=0;
    private int rightSectionWidth=0;
    private int thumbnailSize=0;
    
    private int textPaddingLeft=0;
    private int textPaddingRight=0;
    private int textPaddingTop=0;
    /**
     * True means the next flip shows `side_text2`, so the first flip after binding shows the
     * extended text.
     */
    private boolean showSecondaryText = true; 
	
	public TextBannerView(Context context, Handler handler, int width, int height) {
        super(context, handler, width, height);

	        this.x = width;
			this.y = height;
			// The display density is read once here and used by `getTextSize` and the TextView
			// sizing.
			density = getContext().getResources().getDisplayMetrics().density;
		

			flipHandler = new TextFlipHandler();

	}

    /**
     * Each message swaps the text and calls `startRotation`, which posts the next message. The
     * loop runs until `stopRotation` removes the pending message.
     */
    private class TextFlipHandler extends Handler 
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXTENDED_TEXT_TIMING_MSG:
				// Alternates the texts: showing `side_text2` sets the flag false, so the next flip
				// shows `side_text1` and sets it back to true.
				if (isSecondaryTextNext()) {
					textSwitcher.setText(side_text2);
					setIsCurrentExtendedText1(false);
				} else {
					textSwitcher.setText(side_text1);
					setIsCurrentExtendedText1(true);
				}
				
				startRotation();
				break;
			}
			super.handleMessage(msg);
		}

	}
    
    /**
     * Lays out three columns left to right: icon, text and thumbnail, plus an optional spacer. For
     * example, if the matched type is 50 px high and `y` is 100, scale is 2. With the 320x50
     * values, the icon column is 96, the thumbnail column 96, and the text gets `x` - 192.
     */
    private void buildHorizontalLayout(){
        scale =(double)  y / (double) adSizeType.getHeight();
      
            int temp_left = (int) (leftSectionWidth*scale);
            int icon = (int) (iconSize*scale);
            int temp_right = (int) (rightSectionWidth*scale);
            int tmp_thumbnail = (int) (thumbnailSize*scale);
            
            int tmp_padLeft = (int) (textPaddingLeft*scale);
            int tmp_padRight = (int) (textPaddingRight*scale);
            int tmp_PaddingTop = (int) (textPaddingTop*scale);
            int tmp_PaddingSpacer = (int) (spacerWidth*scale);
            
            // The text column takes whatever width the scaled side columns and spacer leave.
            int newWidth = x - temp_left - temp_right-tmp_PaddingSpacer;
            RelativeLayout ll;
            ll = new RelativeLayout(getContext());
            ll.setLayoutParams(new RelativeLayout.LayoutParams(x, y));
            ll.setGravity(Gravity.CENTER);
           
            topImageView = new ImageView(getContext());
 			btmImageView = new ImageView(getContext());
       
            topImageView.setLayoutParams(new RelativeLayout.LayoutParams(
            		icon,icon));
            
            LinearLayout icon1 = new LinearLayout(getContext());
            icon1.setGravity(Gravity.CENTER);
            
            icon1.addView(topImageView);
 		  
            LinearLayout text = new LinearLayout(getContext());
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            text.setPadding(tmp_padLeft, 0,tmp_padRight,0);
            
            textSwitcher = new TextSwitcher(getContext());
            textSwitcher.setFactory(vFactory);
            text.addView(textSwitcher);
 			
 			btmImageView.setLayoutParams(new RelativeLayout.LayoutParams(
 					tmp_thumbnail,tmp_thumbnail));
 			RelativeLayout image_layout = new RelativeLayout(getContext());
 			image_layout.setGravity(Gravity.CENTER);
 			
 			image_layout.addView(btmImageView);
 			if (tmp_PaddingTop > 0) {
 				image_layout.setPadding(0, tmp_PaddingTop, 0, 0);
 			}
 			
 			LinearLayout baseLayout = new LinearLayout(getContext());
 			baseLayout.setLayoutParams(new LinearLayout.LayoutParams(
 					LayoutParams.MATCH_PARENT, y));
 			baseLayout.setOrientation(0);
 			
 			// The icon column is square at the scaled left width. The text column reuses that
 			// value as its height, and the thumbnail column spans the full height `y`.
 			baseLayout.addView(icon1,new LinearLayout.LayoutParams(
 					temp_left,temp_left));
 			baseLayout.addView(text,new LinearLayout.LayoutParams(
 					newWidth,temp_left));
 			baseLayout.addView(image_layout,new RelativeLayout.LayoutParams(
 					temp_right, y));
 			
 			// The spacer column is added only when its scaled width is positive; of the sizes
 			// `applyDimensions` sets, only 728x90 gives a non-zero spacer.
 			if (tmp_PaddingSpacer > 0)
 			{
 				LinearLayout theSpacer = new LinearLayout(getContext());
 				baseLayout.addView(theSpacer,new LinearLayout.LayoutParams(
 					tmp_PaddingSpacer,y));
 			}
            ll.addView(baseLayout);
            
            // Kept for reuse. `bindAd` builds only while this is null, so the first bind fixes the
            // variant for this view.
            layout = ll;	
    }
    /**
     * Stacks an icon row, the text and a thumbnail row, using fixed design numbers rather than
     * `applyDimensions`. At scale 1 with `y` = 250, the text height is 250 - 58 - 58 - 11 - 15 =
     * 108.
     */
    private void buildVerticalLayout(){
    	scale =(double)  y / (double) adSizeType.getHeight();
   
    	int icon_top_bottom = (int) (58 * scale);
    	int icon_width_height = (int) (38 * scale);
    	int icon_padding = (int) (10 * scale);
    	
    	
    	int thumbnail_top_bottom = (int) (58 * scale);
    	int thumbnail_width_height = (int) (46 * scale);
    	int thumbnail_padding = (int) (10 * scale);

    	int text_padding_left = (int) (21 * scale);
    	int text_top = (int) (11 * scale);
    	
    	int text_padding_right = (int) (21 * scale);
    	int text_bottom = (int) (15 * scale);
    	
    int newWidth = x - text_padding_left  - text_padding_right;
    int newHeight =y - icon_top_bottom - thumbnail_top_bottom -text_top-text_bottom ; 
    RelativeLayout ll ;
	ll = new RelativeLayout(getContext());
	ll.setLayoutParams(new RelativeLayout.LayoutParams(x, y));
	ll.setGravity(Gravity.CENTER);

    topImageView = new ImageView(getContext());
	btmImageView = new ImageView(getContext());
	
	topImageView.setLayoutParams(new RelativeLayout.LayoutParams(
			icon_width_height,icon_width_height));

	LinearLayout icon = new LinearLayout(getContext());
	icon.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, icon_top_bottom));
	icon.setOrientation(0);
	icon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

	LinearLayout theSpacer = new LinearLayout(getContext());
	// A fixed-width spacer before the icon indents it from the left edge.
	icon.addView(theSpacer,new LinearLayout.LayoutParams(
			icon_padding,LayoutParams.MATCH_PARENT));
	
	textSwitcher = new TextSwitcher(getContext());
	textSwitcher.setFactory(vFactory);
	
	LinearLayout text = new LinearLayout(getContext());
	text.setLayoutParams(new LinearLayout.LayoutParams(
			x, newHeight));
	text.setGravity(Gravity.CENTER);
	
	text.setPadding(text_padding_left, 0,text_padding_right,0);
	// The switcher gets the width inside the side paddings and the height left after the rows and
	// spacers.
	text.addView(textSwitcher,new LinearLayout.LayoutParams(
			newWidth,newHeight));
	icon.addView(topImageView);
	
	
	
	btmImageView.setLayoutParams(new RelativeLayout.LayoutParams(
			thumbnail_width_height,thumbnail_width_height));

	LinearLayout image = new LinearLayout(getContext());
	image.setLayoutParams(new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, thumbnail_top_bottom));
	image.setOrientation(0);
	image.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

	// The thumbnail comes before its spacer, so it sits right-aligned with padding on its right.
	image.addView(btmImageView);
	LinearLayout theSpacer1 = new LinearLayout(getContext());
	image.addView(theSpacer1,new LinearLayout.LayoutParams(
			thumbnail_padding,LayoutParams.MATCH_PARENT));
	
	
	
	LinearLayout baseLayout = new LinearLayout(getContext());
	
	// Vertical order: icon row, spacer, text, spacer, thumbnail row.
	baseLayout.setOrientation(1);
	baseLayout.addView(icon);
	LinearLayout theSpacer3 = new LinearLayout(getContext());
	baseLayout.addView(theSpacer3,new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,text_top));
	
	baseLayout.addView(text);
	
	LinearLayout spacer3 = new LinearLayout(getContext());
	baseLayout.addView(spacer3,new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT,text_bottom));
	
	
	baseLayout.addView(image);
	
	ll.addView(baseLayout);


	layout = ll;
    	
    }
    
    /**
     * Builds the single-TextView banner used by types other than 6. It is created once and reused
     * on later binds.
     */
    private void createBannerViews() {
	        scale =(double)  y / (double) adSizeType.getHeight();
	        bannerLayout = new LinearLayout(getContext());
	        bannerLayout.setGravity(Gravity.CENTER);
	        bannerLayout.setFocusable(false);
	        
			bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(
					x, y));
			bannerLayout.setOrientation(0);
			

			textView = new TextView(getContext());
			textView.setHorizontallyScrolling(false);
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Fixed pixel padding that is not scaled.
			textView.setPadding(30, 0, 20, 0);
	       scale =(double)  y / (double) adSizeType.getHeight();
			// Same check as in `bindAd` and `setTextLayout`: the slot counts as 300x250 when 300
			// times the scale, truncated, equals `x`. That case gets 21 dp text and up to four
			// lines; otherwise TextSizeUtil sets the size and two lines.
			if((int) (AdSizeType.TABLET_300x250.getWidth()*scale)==x){
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
				textView.setMaxLines(4);
			}else{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(y, density));
			textView.setMaxLines(2);
			}


			thumbnailView = new ImageView(getContext());
			// `applyDimensions` has no branch for 300x250, so for that size `thumbnailSize` keeps
			// its previous value, which is zero on a fresh view.
			thumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) (thumbnailSize * scale), (int) (thumbnailSize * scale)));
			thumbnailView.setPadding(0, 5,  5, 5);
			
			thumbnailContainer = new RelativeLayout(getContext());
			thumbnailContainer.setGravity(Gravity.CENTER);
			thumbnailContainer.addView(thumbnailView);

	}
    /**
     * Does nothing until `createBannerViews` has run. It clears earlier children so a rebind does
     * not stack views, then adds the text and, for a thumbnail layout, starts loading the image.
     */
    private void setTextLayout(AdInfo adInfo) {

		if (adInfo == null || bannerLayout == null) {
			return;
		}
		bannerLayout.removeAllViews();
		if (layoutType == TEXT_THUMBNAIL_LAYOUT) {
			new AdAssetLoader(TEXT_BANNER_THUMBNAIL_IMAGE, TextBannerView.this, false)
			.execute(adInfo.getThumbnailUrl());
			 scale =(double)  y / (double) adSizeType.getHeight();
			// At the 300x250 size the text fills the width and the thumbnail container is not
			// added, although the thumbnail still loads.
			if((int) (AdSizeType.TABLET_300x250.getWidth()*scale)==x){
				bannerLayout.addView(textView, new LinearLayout.LayoutParams(x
						, LayoutParams.MATCH_PARENT));
			}else{
				// The thumbnail column uses the scaled left-section width. With 48 at scale 2 it
				// is 96 wide, and the text gets `x` - 96.
				int imageleft = (int) (leftSectionWidth * scale);
				 bannerLayout.addView(textView, new LinearLayout.LayoutParams(x
							- imageleft, LayoutParams.MATCH_PARENT));
			bannerLayout.addView(thumbnailContainer, new RelativeLayout.LayoutParams(
					imageleft, y));
			}
			
		} else {
			bannerLayout.addView(textView, new LinearLayout.LayoutParams(x,
					LayoutParams.MATCH_PARENT));
		}
	}

    /* Binds the ad info to the views */
    @Override
    public void bindAd(AdInfo adInfo) {

    	// A null ad is ignored and reports neither loaded nor failed.
    	if(adInfo == null)
    		return;
        adType = adInfo.getAdType();
    	// Resets the image count for this bind.
    	loadedCount = 0;
    	setAdSize(adInfo);
    	// Must follow `setAdSize`, because it branches on the `adSizeType` field.
    	applyDimensions(adSizeType);

    	if(TEXT_BANNER_TYPE == adType) {
    		// For type 6, the icon URL comes from the ad content, and both images load at once.
    		new AdAssetLoader(TEXT_BANNER_ICON_IMAGE, TextBannerView.this, false).execute(
    				adInfo.getContent());
    		new AdAssetLoader(TEXT_BANNER_THUMBNAIL_IMAGE, TextBannerView.this, false).execute(
    				adInfo.getThumbnailUrl());

    		// Create text switcher ui which will switch between text after some seconds
    		  if(layout == null){
				    	// Runs only on the first bind of type 6; the variant is set before
				    	// building so the switcher's factory sees it.
				    	scale=(double)  y / (double) adSizeType.getHeight();
							if((int) (AdSizeType.TABLET_300x250.getWidth()*scale)==x){
							layoutVariant = TEXT_BANNER_VERTICAL;
							buildVerticalLayout();
				    	}else
				    	{
							layoutVariant = TEXT_BANNER_HORIZONTAL;
							buildHorizontalLayout();
				    	}
					}
    		side_text1 = adInfo.getText();
    		side_text2 = adInfo.getExtendedText();

    		// Missing or empty extended text becomes "" and cancels any pending flip.
    		// `startRotation` then never schedules one.
    		if(side_text2 == null || "".equalsIgnoreCase(side_text2)) {	
    			side_text2 = "";
    			stopRotation();
    		} else {
	    		setTranslateAnimation(textSwitcher);
    		}
    	
    			// ORing with 0xFF000000 forces full alpha; for example, 0x336699 becomes
    			// 0xFF336699.
    			layout.setBackgroundDrawable(new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							adInfo.getBackgroundTopColor() | 0xFF000000, adInfo.getBackgroundBottomColor() | 0xFF000000 }));
	    		// TextSwitcher holds two TextViews that it swaps, so both get the colour.
	    		for(int i=textSwitcher.getChildCount();i>0;i--) {
		    		((TextView)textSwitcher.getChildAt(i-1)).setTextColor(adInfo.getTextColor());
	    		}
	    		textSwitcher.setText(side_text1);

    	} else {
    		// A null or empty thumbnail URL selects the text-only layout.
    		if(adInfo.getThumbnailUrl() == null || "".equalsIgnoreCase(adInfo.getThumbnailUrl())) {
    			layoutType = TEXT_ONLY_LAYOUT;
    		} else {
    			layoutType = TEXT_THUMBNAIL_LAYOUT;
    		}
    		
			if (bannerLayout == null) {
				createBannerViews();
			}
			setTextLayout(adInfo);
			
    		// In this path the colours are used as given, with no alpha forced.
    		bannerLayout.setBackgroundDrawable(createGradientBackground(adInfo.getBackgroundTopColor(), adInfo.getBackgroundBottomColor()));
    		textView.setTextColor(adInfo.getTextColor());
    		textView.setText(adInfo.getText());
    		// A text-only ad has no image to wait for. A thumbnail ad reports through `applyImage`
    		// instead.
    		if(layoutType == TEXT_ONLY_LAYOUT){
		    	notifyAdLoaded();
    		}
    	}
    }
    
    /* Attach ad view for rotation */
    @Override
    public void attachContent() {
    	if(TEXT_BANNER_TYPE == adType) {
	    	startRotation();
	    	if(layout != null){
				removeAllViews();
				addView(layout);
			}
    	} else {
    		if(bannerLayout != null){
				removeAllViews();
				addView(bannerLayout);
			}
    	}
    }

    /* Stops text rotation */
    @Override
    public void onDestroy() {
   	 	stopRotation();
    }

    /**
     * A null drawable reports failure unless a result was already reported. For type 6, success
     * needs two images: the count goes 0, 1, 2, then it is set to -1 and loaded is reported. Other
     * types report loaded on each image.
     */
    private void applyImage(int type, Drawable draw) {

    	if(draw == null) {
    		if(loadedCount > -1) {
        		loadedCount = -1;
	    		notifyAdFailed();
    		}
    		return;
    	}

    	switch(type) {
        case TEXT_BANNER_ICON_IMAGE:
        	topImageView.setImageDrawable(draw);
	        break;
        case TEXT_BANNER_THUMBNAIL_IMAGE:
        	 if(TEXT_BANNER_TYPE == adType) {
 	    		btmImageView.setImageDrawable(draw);
 	    	} else {
 	    		thumbnailView.setImageDrawable(draw);
 	    	}
	        break;
        default:
	        break;
    	}
    	
    	// Only type 6 waits for two images; others need one
    	if(adType != TEXT_BANNER_TYPE) {
    		loadedCount = -1;
    		notifyAdLoaded();
    	} else {
	    	loadedCount ++;
	    	
	    	if(loadedCount >= 2){
	    		loadedCount = -1;
				notifyAdLoaded();
	    	}
    	}
    }

    /**
     * Incoming text slides up from one parent height below into place, and outgoing text moves up
     * by its own height. Each takes 600 ms.
     */
    private void setTranslateAnimation(TextSwitcher textSwitcher) {
		Animation inAnimation = null;
		Animation outAnimation = null;

		if (textSwitcher != null) {
			inAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			inAnimation.setDuration(600);
			outAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			outAnimation.setDuration(600);

			textSwitcher.setInAnimation(inAnimation);
			textSwitcher.setOutAnimation(outAnimation);
		}
	}
    

    /**
     * Draws `color1` at the top fading to `color2` at the bottom.
     */
    protected static GradientDrawable createGradientBackground(int color1, int color2) {

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { color1, color2 });
    }

    /**
     * Only for type 6 with non-empty extended text. Any pending flip is removed before posting, so
     * repeated calls from resume, start or visibility changes keep one flip queued.
     */
    private void startRotation() {
    	if(flipHandler != null) {
    		if(TEXT_BANNER_TYPE == adType) {
    			if (side_text2 != null && !"".equalsIgnoreCase(side_text2)) {
    				if(flipHandler.hasMessages(EXTENDED_TEXT_TIMING_MSG)) {
    					flipHandler.removeMessages(EXTENDED_TEXT_TIMING_MSG);
    				}
		    		flipHandler.sendEmptyMessageDelayed(
		    				EXTENDED_TEXT_TIMING_MSG, FLIPING_TIME_DELAY);
    			}
    		}
    	}
    }
    
    private void stopRotation() {
    	// Only type 6 ever queues flips, so other types skip the removal.
    	if(flipHandler != null && TEXT_BANNER_TYPE == adType) {
    		flipHandler.removeMessages(EXTENDED_TEXT_TIMING_MSG);
    	}
    }

    private boolean isSecondaryTextNext() {
    	// Start with the second text (text[1]) first
    	return showSecondaryText;
	}
	
    
	private void setIsCurrentExtendedText1(boolean showSecondaryTextFirst) {
    	this.showSecondaryText = showSecondaryTextFirst;
	}
	
	/**
	 * Builds a "WxH" key from the ad and matches it against each known size string. For example,
	 * 640 and 100 give "640x100". Unknown sizes fall back to 320x50.
	 */
	private void setAdSize(AdInfo adInfo) {
        String cacheKey = new StringBuilder()
        		.append(adInfo.getWidth())
        		.append("x")
        		.append(adInfo.getHeight())
        		.toString();
        if(cacheKey.equals(AdSizeType.BANNER_320x50.getSizeString())) {
        	adSizeType = AdSizeType.BANNER_320x50;
        } else if (cacheKey.equals(AdSizeType.BANNER_640x100.getSizeString())) {
        	adSizeType = AdSizeType.BANNER_640x100;
        } else if (cacheKey.equals(AdSizeType.TABLET_728x90.getSizeString())) {
        	adSizeType = AdSizeType.TABLET_728x90;
		} else if (cacheKey.equals(AdSizeType.TABLET_300x250.getSizeString())) {
        	adSizeType = AdSizeType.TABLET_300x250;
        } else {
        	adSizeType = AdSizeType.BANNER_320x50;
        }
	}
	
	/**
	 * Sets design-pixel section sizes for three sizes; 300x250 matches no branch, so the fields
	 * keep their old values.
	 */
	private void applyDimensions(AdSizeType sizeType)
	{
		if(adSizeType == AdSizeType.BANNER_320x50)
		{
						leftSectionWidth = 48;
            	iconSize = 38;
            	rightSectionWidth = 48;
            	thumbnailSize = 46;
            	textPaddingLeft=5;
            	textPaddingRight = 9;
            	textPaddingTop = 1;
            	spacerWidth=0;
        }
		else if(adSizeType == AdSizeType.BANNER_640x100)
		{
       					leftSectionWidth = 98;
            	iconSize = 78;
            	rightSectionWidth = 101;
            	thumbnailSize = 81;
            	textPaddingLeft=6;
            	textPaddingRight = 6;
            	textPaddingTop = 0;
            	spacerWidth=0;
		}
		else if(adSizeType == AdSizeType.TABLET_728x90)
		{
			leftSectionWidth = 88;
	    iconSize = 68;
	    rightSectionWidth = 89;
	    thumbnailSize = 81;
	    textPaddingLeft=6;
	    textPaddingRight = 12;
	    textPaddingTop = 1;
	    spacerWidth=6;
		}
		
	}
	
	/**
	 * Checked in order. At density 1.0 with a design width wider than the screen, TextSizeUtil
	 * decides. The vertical variant uses 21. Otherwise 640x100 uses 17, 728x90 uses 18, and 320x50
	 * and any other size use 14.
	 */
	final int getTextSize() {
		int size = 14;        

        int screenWidth = ScreenUtil.getScreenWidth(getContext());

        if(density == 1.0 && adSizeType.getWidth() > screenWidth) {
        	size = TextSizeUtil.getTextSize(y, density);
        } else if( layoutVariant==TEXT_BANNER_VERTICAL ) {
        	size = 21;
        } else {
	        if(adSizeType != AdSizeType.BANNER_320x50) {
	        	if(adSizeType == AdSizeType.BANNER_640x100) {
		        	size = 17;
	        	} else if( adSizeType == AdSizeType.TABLET_728x90 ) {
		        	size = 18;
	        	}
	        }
        }

        return size;
    }

	@Override
	public void setVisibility(int mVisibility) {
		// Hiding cancels the flip; showing does not restart it here, but window visibility and
		// lifecycle callbacks do.
		if (View.INVISIBLE == mVisibility || View.GONE == mVisibility) {
			stopRotation();
		}
		super.setVisibility(mVisibility);
	}
	
    @Override
    protected void onDetachedFromWindow() {
    	// Removes the pending flip, so the handler does not update the switcher after the view
    	// leaves the window.
    	stopRotation();
    	super.onDetachedFromWindow();
    } 

	@Override
	protected void onWindowVisibilityChanged(int mVisibility) {
		super.onWindowVisibilityChanged(mVisibility);
		// Hidden windows stop rotation and visible ones restart it; `startRotation` skips
		// non-rotating ads.
		if (View.INVISIBLE == mVisibility || View.GONE == mVisibility) {
			stopRotation();
		} else { 
         	startRotation();
        }
	}

	@Override
	public void onResume() {
		startRotation();
	}
	
	@Override
	public void onStop() {
		stopRotation();
	}
	
	@Override
	public void onStart(){
		startRotation();
	}

	/**
	 * The token is the image type given to AdAssetLoader, so it routes the drawable to the icon or
	 * thumbnail view.
	 */
	@Override
	public void onImageLoaded(Integer token, Drawable source) {
		applyImage(token, source);
	}
}
