// Stand-in for the Flurry ads error types.
package com.flurry.android.ads;

public enum FlurryAdErrorType {FETCH, RENDER, CLICK}
