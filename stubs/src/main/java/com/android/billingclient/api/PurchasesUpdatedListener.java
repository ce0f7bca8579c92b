/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * one of its listener interfaces.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
