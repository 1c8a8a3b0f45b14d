// Stand-in for the Samsung AdHub SDK's image-loaded callback.
package com.sec.android.ad.callback;

public interface DrawableCallback<K, D, M> {
	void onImageLoaded(K key, D drawable);
}
