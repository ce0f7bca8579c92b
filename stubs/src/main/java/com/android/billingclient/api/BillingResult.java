/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * the answer to a call, as a response code.
 */
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * Only a code here; the library's result also carries a debug message.
     */
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
