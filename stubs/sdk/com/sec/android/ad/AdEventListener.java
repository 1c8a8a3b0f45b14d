// Stand-in for the Samsung AdHub SDK's ad event listener (a type the expandable view holds).
package com.sec.android.ad;

public interface AdEventListener {
}
