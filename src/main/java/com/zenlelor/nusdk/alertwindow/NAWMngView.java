/*
 * Builds a bordered pop-up panel with a header image above a scrolling list of entries, where
 * tapping an entry opens a store page. The constructor asks MNGImageLoader to cache every image up
 * front, then adds the header, the list anchored below it, and eight edge and corner views cut
 * from asset PNGs. The close button and optional extra header are added later, by imageLoaded,
 * once the header view is reported. They start at 1x1 and size themselves from the header's
 * measured height on their next onDraw. The static m_pThis links these steps, so they always act
 * on the most recently built panel.
 */
package com.zenlelor.nusdk.alertwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.util.log.UtilLog;

import java.io.IOException;

/**
 * RelativeLayout whose children are stacked in add order, so the border and corner images added
 * last are drawn over the header and list edges.
 */
public class NAWMngView extends RelativeLayout {

	/**
	 * Reassigned by every constructor call. The static imageLoaded and the nested views' onDraw
	 * read it, so they act on whichever panel was built last.
	 */
	private static NAWMngView m_pThis = null;

	/**
	 * Inset in pixels that keeps the header and list inside the drawn border.
	 */
	private static int BORDER_WIDTH = 3;
	/**
	 * Margin that shortens each edge strip so it stops where the corner images begin.
	 */
	private static int BORDER_CORNER_WIDTH = 16;
	/**
	 * Mode values accepted by getTiledBitmap; unknown values fall through to TILE_NONE behaviour.
	 */
	private static final int TILE_Y = 0;
	private static final int TILE_X = 1;
	private static final int TILE_XY = 2;
	private static final int TILE_NONE = 3;

	// details for images loader
	public MNGImageLoader imageLoader = null;

	private ListView m_pMNGlist = null;
	private NAWMngItemsView m_pMNGListadapter = null;

	private Context context = null;

	// Data resources
	private String[] titleData = null;
	private String[] textData = null;
	private Integer[] typeData = null;
	private String[] imageData = null;
	private String[] infoData = null;
	private int m_nBGFlag;
	private Integer gameTitleColor;
	/**
	 * List size in pixels, computed once in the constructor and handed to every adapter that
	 * resetDim builds.
	 */
	private int m_nListW = 0;
	private int m_nListH = 0;

	private MNGButton m_pCloseButton = null;

	private ImageView headerView = null;
	private MNGImageView headerExtraView = null;

	boolean wasImageHeaderLoaded = false;
	private String m_strHeaderImage = null;
	private String m_strHeaderExtraImage = null;
	private String m_strBgImage = null;

	// Resources for border
	private Bitmap border_up = null;
	private Bitmap border_down = null;
	private Bitmap border_left = null;
	private Bitmap border_right = null;

	private Bitmap border_corner_lUp = null;
	private Bitmap border_corner_lDown = null;
	private Bitmap border_corner_rUp = null;
	private Bitmap border_corner_rDown = null;

	Drawable normal = null;

	public NAWMngView(Context ctx, String header, String headerExtra,
			String bgImage, Integer title_color, Integer[] types,
			String[] titles, String[] images, String[] texts, String[] infos,
			int nBGFlag, float widthPercentage, float height) {
		super(ctx);

		m_pThis = this;
		m_strHeaderImage = header;
		m_strHeaderExtraImage = headerExtra;

		context = ctx;
		gameTitleColor = title_color;
		typeData = types;
		titleData = titles;
		imageData = images;
		textData = texts;
		infoData = infos;

		imageLoader = new MNGImageLoader(context);
		
		m_strBgImage = bgImage;
		m_nBGFlag = nBGFlag;


		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a widthPixels of 800 with widthPercentage 90 gives 720.
		int nLstW = (int) (metrics.widthPixels * (widthPercentage / 100.0f));
		// Scales heightPixels by the same percentage, so a heightPixels of 480 at 90 gives 432.
		int nLstH = (int) (metrics.heightPixels * (widthPercentage / 100.0f));
		m_nListW = nLstW;
		m_nListH = nLstH;

		// Caching everything before any view exists lets the later DisplayImage calls and the
		// adapter rows find the images. imageData must be non-null or the loop below throws.
		imageLoader.CacheImage(m_strHeaderImage);
		if(m_strHeaderExtraImage != null)
			imageLoader.CacheImage(m_strHeaderExtraImage);
		imageLoader.CacheImage(m_strBgImage);
		
		// cache everything upfront
		for (int i = 0; i < imageData.length; ++i)
		{
			imageLoader.CacheImage(imageData[i]);			
		}
		
		// add close button
		m_pCloseButton = new MNGButton(context, "mng_close_off", "mng_close_on");
		m_pCloseButton.setId(2);
		m_pCloseButton.setTag(2);
		m_pCloseButton.setOnClickListener(new MNGButtonListener());
		

		headerView = new ImageView(context);
		headerView.setScaleType(ImageView.ScaleType.FIT_XY);
		headerView.setId(1);
		// The header is added before the list so the list's BELOW rule can refer to its id 1.
		m_pThis.addView(headerView);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		// No bottom margin, so the list sits directly against the header.
		lp.setMargins(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, 0);
		headerView.setLayoutParams(lp);

		if(m_strHeaderExtraImage != null)
		{
			// Like the close button, this view is only attached later, by imageLoaded.
			headerExtraView = new MNGImageView(context);
			headerExtraView.setScaleType(ImageView.ScaleType.FIT_XY);
			headerExtraView.setId(3);
		}
	
		
		imageLoader.DisplayImage(m_strHeaderImage, headerView);
		if(m_strHeaderExtraImage != null)
			imageLoader.DisplayImage(m_strHeaderExtraImage, headerExtraView);

		// put list layout params
		RelativeLayout.LayoutParams listLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Without this rule the list would overlap the header at the panel's top.
		listLP.addRule(RelativeLayout.BELOW, headerView.getId());
		listLP.setMargins(BORDER_WIDTH, 0, BORDER_WIDTH, BORDER_WIDTH);

		m_pMNGlist = new ListView(context);
		m_pMNGlist.setScrollbarFadingEnabled(false);
		m_pMNGlist.setLayoutParams(listLP);
		m_pMNGlist.setId(3);

		// Only the title, image and text arrays go to the adapter; typeData and infoData stay here
		// for mngItemClicked.
		m_pMNGListadapter = new NAWMngItemsView(context, imageLoader, m_strBgImage, m_nBGFlag, gameTitleColor, 
												titleData, imageData, textData, m_nListW, m_nListH);
		m_pMNGlist.setDividerHeight(5);
		m_pMNGlist.setScrollingCacheEnabled(false);
		m_pMNGlist.setVerticalFadingEdgeEnabled(false);
		m_pMNGlist.setFocusable(false);
		// A zero cache colour hint keeps the list background transparent while it scrolls.
		m_pMNGlist.setCacheColorHint(0);
		m_pMNGlist.setAdapter(m_pMNGListadapter);
		m_pThis.addView(m_pMNGlist);

		m_pMNGlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The row position indexes typeData and infoData directly, so those arrays must be
				// at least as long as the adapter's rows.
				mngItemClicked(pos);
			}
		});

		// The loads run in order. If one throws, it and every bitmap after it stay null, and the
		// matching border views below are given a null bitmap.
		try {
			border_up = ((BitmapDrawable) Drawable.createFromStream(
					context.getAssets().open("mng_up.png"), null)).getBitmap();
			border_down = ((BitmapDrawable) Drawable.createFromStream(
					context.getAssets().open("mng_down.png"), null))
					.getBitmap();
			border_left = ((BitmapDrawable) Drawable.createFromStream(context
					.getAssets().open("mng_left.png"), null)).getBitmap();
			border_right = ((BitmapDrawable) Drawable.createFromStream(context
					.getAssets().open("mng_right.png"), null)).getBitmap();

			border_corner_lUp = ((BitmapDrawable) Drawable
					.createFromStream(context.getAssets().open(
							"mng_left_up_corner.png"), null)).getBitmap();
			border_corner_lDown = ((BitmapDrawable) Drawable
					.createFromStream(context.getAssets().open(
							"mng_left_down_corner.png"), null)).getBitmap();
			border_corner_rUp = ((BitmapDrawable) Drawable
					.createFromStream(context.getAssets().open(
							"mng_right_up_corner.png"), null)).getBitmap();
			border_corner_rDown = ((BitmapDrawable) Drawable
					.createFromStream(context.getAssets().open(
							"mng_right_down_corner.png"), null)).getBitmap();

		} catch (Exception e) {
		}

		// up border
		ImageView imgII = new ImageView(context);
		// FIT_XY stretches the strip across the full width between the corner margins.
		imgII.setImageBitmap(border_up);
		imgII.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lpII = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpII.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lpII.setMargins(BORDER_CORNER_WIDTH, 0, BORDER_CORNER_WIDTH, 0);
		imgII.setLayoutParams(lpII);
		m_pThis.addView(imgII);

		// down border
		ImageView imgJJ = new ImageView(context);
		imgJJ.setImageBitmap(border_down);
		imgJJ.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lpJJ = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpJJ.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpJJ.setMargins(BORDER_CORNER_WIDTH, 0, BORDER_CORNER_WIDTH, 0);
		imgJJ.setLayoutParams(lpJJ);
		m_pThis.addView(imgJJ);

		// left border
		ImageView imgKK = new ImageView(context);
		// Side strips mirror the top and bottom ones: full height between the corner margins,
		// stretched by FIT_XY.
		imgKK.setImageBitmap(border_left);
		imgKK.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lpKK = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		lpKK.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpKK.setMargins(0, BORDER_CORNER_WIDTH, 0, BORDER_CORNER_WIDTH);
		imgKK.setLayoutParams(lpKK);
		m_pThis.addView(imgKK);

		// right border
		ImageView imgLL = new ImageView(context);
		imgLL.setImageBitmap(border_right);
		imgLL.setScaleType(ImageView.ScaleType.FIT_XY);

		LayoutParams lpLL = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		lpLL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpLL.setMargins(0, BORDER_CORNER_WIDTH, 0, BORDER_CORNER_WIDTH);
		imgLL.setLayoutParams(lpLL);
		m_pThis.addView(imgLL);

		// CORNERS
		ImageView imgCC = new ImageView(context);
		// Each corner is pinned to two parent edges and drawn at its natural size by CENTER
		// scaling.
		LayoutParams lpCC = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpCC.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpCC.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		imgCC.setLayoutParams(lpCC);
		imgCC.setScaleType(ImageView.ScaleType.CENTER);
		imgCC.setImageBitmap(border_corner_lUp);
		m_pThis.addView(imgCC);

		// CORNER2
		ImageView imgCC2 = new ImageView(context);
		imgCC2.setScaleType(ImageView.ScaleType.CENTER);
		m_pThis.addView(imgCC2);

		LayoutParams lpCC2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpCC2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpCC2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		imgCC2.setLayoutParams(lpCC2);
		imgCC2.setImageBitmap(border_corner_lDown);
	
		// CORNER3
		ImageView imgCC3 = new ImageView(context);
		imgCC3.setScaleType(ImageView.ScaleType.CENTER);
		m_pThis.addView(imgCC3);

		LayoutParams lpCC3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpCC3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpCC3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		imgCC3.setLayoutParams(lpCC3);
		imgCC3.setImageBitmap(border_corner_rUp);

		// CORNER4
		ImageView imgCC4 = new ImageView(context);
		imgCC4.setScaleType(ImageView.ScaleType.CENTER);
		m_pThis.addView(imgCC4);

		LayoutParams lpCC4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpCC4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpCC4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		imgCC4.setLayoutParams(lpCC4);
		imgCC4.setImageBitmap(border_corner_rDown);		
	}

	/**
	 * Re-applies the header and list layout and rebuilds the adapter from the stored data,
	 * recreating every row with the stored list size. It also clears both size flags, so the close
	 * button and extra header resize from the header on their next draw. m_nListW and m_nListH are
	 * not recomputed here.
	 */
	public void  resetDim()
	{
		LayoutParams lpReset = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpReset.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lpReset.setMargins(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, 0);
		headerView.setLayoutParams(lpReset);
		m_pCloseButton.paramsSet = false;
		if (headerExtraView != null)
			headerExtraView.paramsSetExtraHeader = false;	
		
		// put list layout params
		RelativeLayout.LayoutParams listLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		listLP.addRule(RelativeLayout.BELOW, headerView.getId());
		listLP.setMargins(BORDER_WIDTH, 0, BORDER_WIDTH, BORDER_WIDTH);		
		m_pMNGlist.setLayoutParams(listLP);
		m_pMNGListadapter = null;
		m_pMNGListadapter = new NAWMngItemsView(context, imageLoader, m_strBgImage, m_nBGFlag, gameTitleColor, 
		titleData, imageData, textData, m_nListW, m_nListH);
		
		m_pMNGlist.setAdapter(m_pMNGListadapter);
	}

	/**
	 * Acts only when the view is the latest panel's header. It attaches the close button and extra
	 * header and clears their flags, so each takes its real size during its next onDraw.
	 */
	public static void imageLoaded(ImageView view) {
		if (view == m_pThis.headerView) {
			m_pThis.m_pCloseButton.paramsSet = false;
			m_pThis.addView(m_pThis.m_pCloseButton);
			if (m_pThis.headerExtraView != null) {
				m_pThis.addView(m_pThis.headerExtraView);
				m_pThis.headerExtraView.paramsSetExtraHeader = false;
			}
		}
	}

	/**
	 * Starts at 1x1 in the top-left corner. When its flag is cleared, it takes half the header's
	 * width and its full height; for example, a 720x120 header gives 360x120. Setting the flag
	 * first makes the resize happen only once per reset.
	 */
	private static class MNGImageView extends ImageView {
		RelativeLayout.LayoutParams layExtra = null;
		boolean paramsSetExtraHeader = true;

		public MNGImageView(Context ctx) {
			super(ctx);
			layExtra = new RelativeLayout.LayoutParams(15,
					LayoutParams.WRAP_CONTENT);
			layExtra.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			layExtra.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			layExtra.width = 1;
			layExtra.height = 1;
			setLayoutParams(layExtra);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!paramsSetExtraHeader) {
				paramsSetExtraHeader = true;
				int headerW = m_pThis.headerView.getWidth();
				int headerH = m_pThis.headerView.getHeight();
				layExtra.width = headerW / 2;
				layExtra.height = headerH;
				setLayoutParams(layExtra);
			}
		}
	}

	/**
	 * Close button pinned to the top-right corner. It keeps its normal and pressed drawables and
	 * swaps between them on each draw according to its pressed state.
	 */
	private static class MNGButton extends Button {

		Drawable pressed = null;
		Drawable normal = null;

		RelativeLayout.LayoutParams lp = null;
		boolean paramsSet = true;

		public MNGButton(Context ctx, String normalIcon, String pressedIcon) {
			super(ctx);
			lp = new RelativeLayout.LayoutParams(20, 20);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			try {
				// Null or empty icon names fall back to the NUSDK default asset names. ".png" is
				// appended only to names the caller supplies.
				if (pressedIcon != null && pressedIcon.length() > 0) {
					pressed = Drawable.createFromStream(
							ctx.getAssets().open(pressedIcon + ".png"), null);
				} else {
					pressed = Drawable.createFromStream(ctx.getAssets().open(
							"NUSDK_close_down.png"), null);
				}
				if (normalIcon != null && normalIcon.length() > 0) {
					normal = Drawable.createFromStream(
							ctx.getAssets().open(normalIcon + ".png"), null);
				} else {
					normal = Drawable.createFromStream(ctx.getAssets().open(
							"NUSDK_close_normal.png"), null);
				}

			} catch (IOException e) {
				// If either asset fails to open, both drawables are cleared, so the button never
				// shows just one of its two states.
				pressed = null;
				normal = null;
				e.printStackTrace();
			}

			if (pressed != null && normal != null) {
				setBackgroundDrawable(normal);
			} else {
				setBackgroundDrawable(null);
			}
			// Stays 1x1 until imageLoaded or resetDim clears paramsSet.
			lp.width = 1;
			lp.height = 1;
			setLayoutParams(lp);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!paramsSet) {
				paramsSet = true;
				int headerH = m_pThis.headerView.getHeight();
				if (m_pThis.getWidth() > m_pThis.getHeight()) {

				}
				// The button becomes a square three quarters of the header height; a 120 px header
				// gives 90x90.
				lp.width =  headerH * 3 / 4;
				lp.height =  headerH * 3 / 4;
				setLayoutParams(lp);
			}

			if (pressed != null && normal != null) {
				if (isPressed()) {
					setBackgroundDrawable(pressed);
				} else {
					setBackgroundDrawable(normal);
				}
			}
		}
	}

	/**
	 * Keeps no reference to the panel; closing goes through AlertWindow's static hideMngView.
	 */
	private static class MNGButtonListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			AlertWindow.hideMngView();
		}
	}

	// List item click handler
	final void mngItemClicked(int numBtn) {
		// For Google, Amazon and Tmobile entries the info string is parsed as a URI and opened
		// with ACTION_VIEW. If no app can handle the link, the failure is only logged.
		if (typeData[numBtn] == Config.eMarket.Google.getId() || typeData[numBtn] == Config.eMarket.Amazon.getId()
				|| typeData[numBtn] == Config.eMarket.Tmobile.getId()) {
			// market url
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(infoData[numBtn]));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				UtilLog.i("NAW_DEBUG","MNG LIST - No application can open this market link.");
			}
		} else {
			
			// Nook entries send the custom shop action with the info string as the EAN extra.
			// Types matching none of the four ids do nothing.
			if (typeData[numBtn] == Config.eMarket.Nook.getId()) {
				Intent intent ;
				try {
					intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", infoData[numBtn]);
					context.startActivity(intent);

				} catch (Exception e) {
					UtilLog.i("NAW_DEBUG","MNG LIST - This phone is not a nook, install on proper phone or change mng list from NU-SDK Servers.");
				}
			}
		}
	}

	// BITMAP TILER
	public static BitmapDrawable getTiledBitmap(Bitmap src, int mode, int w,
			int h) {
		// TILE_Y and TILE_X paint the repeated source into a new bitmap of the target size.
		// TILE_XY returns a drawable with repeating tile modes and no bounds, which fills whatever
		// bounds the caller later sets.
		BitmapDrawable newbmp;
		switch (mode) {
		case TILE_Y:
			newbmp = new BitmapDrawable(src);
			int w0 = newbmp.getIntrinsicWidth();
			// Keeps the source width and repeats it vertically. A 10x4 source with h=20 gives a
			// 10x20 bitmap holding five copies.
			Rect r0 = new Rect(0, 0, w0, h);
			newbmp.setTileModeY(Shader.TileMode.REPEAT);
			newbmp.setBounds(r0);
			// Uses the source bitmap's config so the baked result keeps its pixel format.
			Bitmap bb = Bitmap.createBitmap(r0.width(), r0.height(), newbmp
					.getBitmap().getConfig());
			newbmp.draw(new Canvas(bb));
			newbmp = new BitmapDrawable(bb);
			break;
		case TILE_X:
			newbmp = new BitmapDrawable(src);
			int h1 = newbmp.getIntrinsicHeight();
			// Keeps the source height and repeats it horizontally. A 4x10 source with w=20 gives a
			// 20x10 bitmap holding five copies.
			Rect r1 = new Rect(0, 0, w, h1);
			newbmp.setTileModeX(Shader.TileMode.REPEAT);
			newbmp.setBounds(r1);
			Bitmap bb2 = Bitmap.createBitmap(r1.width(), r1.height(), newbmp
					.getBitmap().getConfig());
			newbmp.draw(new Canvas(bb2));
			newbmp = new BitmapDrawable(bb2);
			break;
		case TILE_XY:
			newbmp = new BitmapDrawable(src);
			newbmp.setTileModeX(Shader.TileMode.REPEAT);
			newbmp.setTileModeY(Shader.TileMode.REPEAT);
			break;
		case TILE_NONE:
		default:
			newbmp = new BitmapDrawable(src);
			break;
		}
		return newbmp;
	}

	public void clearCache() {
		// Only the loader's memory cache is cleared; existing views keep the images they already
		// show.
		imageLoader.clearMemoryCache();
	}
	
	public void shutDownThreads()
	{
		// Stops the loader's worker threads; DisplayImage requests issued after this depend on how
		// the loader handles stopped threads.
		imageLoader.killThreads();
	}
}
