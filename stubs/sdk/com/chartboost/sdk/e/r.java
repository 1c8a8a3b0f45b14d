// Stand-in for the Chartboost SDK's more-apps cell configuration (ProGuard name com.chartboost.sdk.e.r).
package com.chartboost.sdk.e;

public class r {
}
