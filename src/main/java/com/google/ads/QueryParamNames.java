/*
 * Holds a private constant array of four query parameter names.
 */
package com.google.ads;

public class QueryParamNames {

  private static final String[] QUERY_PARAM_NAMES = {"u_h", "u_w", "u_tz", "dt"};
}
