/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * one of its listener interfaces.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
