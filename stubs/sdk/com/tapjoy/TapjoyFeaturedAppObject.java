// Stand-in for the Tapjoy SDK (com.tapjoy): a featured app offer.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
