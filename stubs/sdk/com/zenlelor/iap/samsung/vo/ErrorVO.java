// Stand-in for the Samsung IAP 2 helper's ErrorVO: error code and text of a request.
package com.zenlelor.iap.samsung.vo;

public class ErrorVO {
    private final int mErrorCode;
    private final String mErrorString;

    public ErrorVO(int errorCode, String errorString) {
        mErrorCode = errorCode;
        mErrorString = errorString;
    }

    public int getErrorCode() { return mErrorCode; }
    public String getErrorString() { return mErrorString; }
}
