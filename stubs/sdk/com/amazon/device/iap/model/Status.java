// Stand-in for the Amazon IAP v2 request status of product data and purchase updates.
package com.amazon.device.iap.model;

public enum Status {
    SUCCESSFUL, FAILED, NOT_SUPPORTED
}
