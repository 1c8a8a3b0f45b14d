/*
 * A list adapter that builds one RelativeLayout row per position, showing an image only, text
 * only, or an image beside a title and body text, chosen by which entries in the row's strings are
 * empty. The constructor takes parallel string arrays plus styling values, and getView reads them
 * by position to build and fill each row. Building happens only when no recycled view is passed,
 * so filling and styling depend on each row keeping its own view type. Image loading and row
 * backgrounds are handed to the shared image loader.
 */
package com.zenlelor.nusdk.alertwindow;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NAWMngItemsView extends BaseAdapter {

	/**
	 * Its length sets the row count, so the title and text arrays must be at least as long.
	 */
	private String[] imageData;
	private String[] titleData;
	private String[] textData;
	private String strBgImage;

	private int m_nBGFlag;

	private int m_nItemW;
	private int m_nItemH;
	private Context context;
	private static int VIEW_TYPE_IMAGE_ONLY = 0;
	private static int VIEW_TYPE_TEXT_ONLY = 1;
	private static int VIEW_TYPE_IMAGE_TEXT = 2;
	private static int TITLE_TEXT_FONT_DIF = 4;

	public MNGImageLoader imageLoader;
	/**
	 * This is unboxed when title text is coloured, so it must not be null if any row has text.
	 */
	private Integer m_nGameTitleColor;

	public NAWMngItemsView(Context context,MNGImageLoader imageLoader,String strBg,int nFlag,Integer gameTitleColor,String[] title ,String[] image,String[] Text,int w,int h) {
		super();
		this.context = context;
		this.imageData = image;
		this.titleData = title;
		this.textData = Text;
		this.strBgImage = strBg;
		this.m_nBGFlag = nFlag;

		this.m_nItemW = w;
		this.m_nItemH = h;

		this.imageLoader = imageLoader;


		this.m_nGameTitleColor = gameTitleColor;

	}

	@Override
	public int getCount() {
		return imageData.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per row; must be at least the row count, since getItemViewType returns
		// the position, and never below one.
		return Math.max(1, imageData.length);
	}
	/**
	 * Text is checked first, so a row whose image and text strings are both empty counts as image
	 * only.
	 */
	public int customGetType(int position) {
		if (textData[position].compareTo("") == 0)
		{
			return VIEW_TYPE_IMAGE_ONLY;
		}
		else if(imageData[position].compareTo("") == 0)
		{
			return VIEW_TYPE_TEXT_ONLY;
		}
		else
		{
			return VIEW_TYPE_IMAGE_TEXT;
		}
	}

	// Every row has its own view type, so a recycled view always belongs to the same position
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// A recycled view is returned as it is, without being refilled; this is correct only
		// because each position has its own view type.
		View retval = converView;
		RelativeLayout rlt = (RelativeLayout)retval;
		if(converView == null)
		{
			int type = customGetType(position);

			rlt = new RelativeLayout(context);

			if(type == VIEW_TYPE_IMAGE_ONLY)
				rlt.setGravity(Gravity.CENTER);
			else
				rlt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			// Image sizes come from the screen, not the parent; on a 1280 px tall screen the image
			// box is 160 px and its padding 8 px.
			int h = dm.heightPixels,w = dm.widthPixels;

			int layid = 0;

			ImageView imgLeft = null;

			if(type == VIEW_TYPE_IMAGE_ONLY || type == VIEW_TYPE_IMAGE_TEXT)
			{
				imgLeft = new ImageView (context);
				// Ids 1, 2 and 3 act as anchors for the RIGHT_OF and BELOW rules below.
				imgLeft.setId(1);
				RelativeLayout.LayoutParams params;

				if(type == VIEW_TYPE_IMAGE_ONLY)
				{
					params = new RelativeLayout.LayoutParams(w,h/8 );	
				}
				else
				{
					params = new RelativeLayout.LayoutParams(h/8,LayoutParams.FILL_PARENT);	
				}

				params.addRule(RelativeLayout.CENTER_VERTICAL);							
				imgLeft.setPadding(h/160,h/160,h/160,h/160);
				imgLeft.setLayoutParams(params);

				// layid is the next child index, so the image sits at 0; the title and text then
				// take 1 and 2, or 0 and 1 in a text-only row.
				layid++;
				rlt.addView(imgLeft,layid - 1);
			}

			if(type == VIEW_TYPE_IMAGE_TEXT || type == VIEW_TYPE_TEXT_ONLY)
			{
				TextView title = new TextView(context);
				title.setId(2);

				layid ++;
				TextView text = new TextView(context);
				text.setId(3);


				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);		
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		

				if(type == VIEW_TYPE_TEXT_ONLY)
				{
					textParams.addRule(RelativeLayout.BELOW,title.getId());
					title.setLayoutParams(titleParams);	
					text.setLayoutParams(textParams);	
				}
				else
				{
					titleParams.addRule(RelativeLayout.RIGHT_OF,imgLeft.getId());
					textParams.addRule(RelativeLayout.RIGHT_OF,imgLeft.getId());
					textParams.addRule(RelativeLayout.BELOW,title.getId());
					textParams.addRule(RelativeLayout.ALIGN_BOTTOM);
				}

				title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				title.setLayoutParams(titleParams);	
				text.setLayoutParams(textParams);	

				rlt.addView(title,layid - 1);
				rlt.addView(text,layid);

			}

			// Restarting at 0 reads the children back in the order they were added, so the casts
			// match the views created above.
			layid = 0;		

			if(type == VIEW_TYPE_IMAGE_ONLY || type == VIEW_TYPE_IMAGE_TEXT)
			{
				ImageView tmpimg = (ImageView) rlt.getChildAt(layid);
				imageLoader.DisplayImage(imageData[position],tmpimg);				
				layid++;
			}
			if(type == VIEW_TYPE_IMAGE_TEXT || type == VIEW_TYPE_TEXT_ONLY)
			{
				TextView  tit = (TextView) rlt.getChildAt(layid);
				tit.setText(titleData[position]);
				layid ++;

				// Adding opaque alpha to a 24-bit RGB value gives a solid colour, for example
				// 0x336699 becomes 0xff336699.
				tit.setTextColor(0xff000000 + m_nGameTitleColor);
				tit.setTypeface(Typeface.defaultFromStyle(android.graphics.Typeface.BOLD), Typeface.BOLD);

				TextView txt = (TextView) rlt.getChildAt(layid);
				txt.setText(textData[position]);
				layid ++;
				txt.setTextColor(0xff000000);

				// The title is the body's default size in sp plus four; a 42 px body at scaled
				// density 3 is 14 sp, so the title gets 18 sp.
				float textSize = txt.getTextSize();
				tit.setTextSize(TypedValue.COMPLEX_UNIT_SP, NAWMngItemsView.pixelsToSp(context,textSize)+TITLE_TEXT_FONT_DIF);
			}

			// The background is drawn at the item size given to the constructor, not at the
			// screen-based sizes used above.
			imageLoader.DrawBackground(strBgImage, m_nBGFlag, rlt,m_nItemW,m_nItemH);
		}	

		return rlt;
	}

	/**
	 * The float argument is boxed on the way in; dividing by scaledDensity reverses the
	 * sp-to-pixel scaling.
	 */
	private static float pixelsToSp(Context context, Float pixels) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return  pixels/scaledDensity;
	}

}
