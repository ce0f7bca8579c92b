/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * a purchase that the store keeps until it is consumed.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final ArrayList<String> skus;
    private final String purchaseToken;
    private final String orderId;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String purchaseToken, String orderId, String obfuscatedAccountId) {
        this.skus = new ArrayList<>(Collections.singletonList(sku));
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; the library also reports PENDING and UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
