package com.zenlelor.ads;

/** The ad managers' helpers: the project's shared ones (isNetworkAvailable). */
public class Utils extends com.zenlelor.util.Utils {
}
