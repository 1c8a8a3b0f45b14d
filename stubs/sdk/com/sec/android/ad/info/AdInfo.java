// Stand-in for the Samsung AdHub SDK's ad description, as its ad server would send it (built by the caller).
package com.sec.android.ad.info;

import java.util.List;

public class AdInfo {
	public static class CarouselInfo {
		public List<String> imageUrls;

		public List<String> getImageUrls() { return imageUrls; }

		public int getImageCount() { return imageUrls.size(); }
	}

	public int adType, width, height, backgroundTopColor, backgroundBottomColor, textColor;
	public String content, redirectUrl, redirectParams, clickUrl, vendor, imageUrl, thumbnailUrl, text, extendedText;
	public CarouselInfo carouselInfo;

	public int getAdType() { return adType; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public String getContent() { return content; }
	public String getRedirectUrl() { return redirectUrl; }
	public String getRedirectParams() { return redirectParams; }
	public String getClickUrl() { return clickUrl; }
	public String getVendor() { return vendor; }
	public String getImageUrl() { return imageUrl; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public String getText() { return text; }
	public String getExtendedText() { return extendedText; }
	public int getBackgroundTopColor() { return backgroundTopColor; }
	public int getBackgroundBottomColor() { return backgroundBottomColor; }
	public int getTextColor() { return textColor; }
	public CarouselInfo getCarouselInfo() { return carouselInfo; }
}
