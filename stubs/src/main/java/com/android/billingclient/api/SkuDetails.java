/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * a product that the store offers.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
