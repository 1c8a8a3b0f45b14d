package com.google.android.gms.common.api;

/** Stand-in for Google Play services' CommonStatusCodes (the codes the stand-ins give). */
public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
}
