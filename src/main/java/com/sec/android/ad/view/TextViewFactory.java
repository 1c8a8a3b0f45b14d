/*
 * Makes the TextViews that TextBannerView's TextSwitcher swaps between. Each view reads its
 * owner's text size and layout variant when created, so the owner sets those before installing the
 * factory.
 */
package com.sec.android.ad.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class TextViewFactory implements ViewSwitcher.ViewFactory 
{
	 final TextBannerView owner;
	 
	TextViewFactory( TextBannerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public View makeView() {
	    TextView t = new TextView(owner.getContext());
	    t.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	    
	    // `getTextSize` returns a size in dp, and it is applied as dp here.
	    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, owner.getTextSize());
	    // The vertical variant shows three lines and the horizontal one shows two.
	    if(owner.layoutVariant==TextBannerView.TEXT_BANNER_VERTICAL)
	    	t.setLines(3);
	    else
	    	t.setLines(2);
	    t.setLayoutParams(new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.MATCH_PARENT,
	            FrameLayout.LayoutParams.MATCH_PARENT));
	    t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    return t;
	}
	
}
