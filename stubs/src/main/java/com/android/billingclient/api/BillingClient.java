/*
 * Stand-in for Play Billing (billing library 4.x), which needs Google Play's billing service:
 * a store in static memory that answers unpaid until a test calls setPaying(true). Answers come
 * on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> kept = new ArrayList<>();
    private static boolean paying;
    private static int orders;
    private static BillingClientStateListener connected;

    /** For tests only: from true on, a billing flow pays instead of being cancelled. */
    public static void setPaying(boolean paying) {
        BillingClient.paying = paying;
    }

    /** For tests only: drops the connection of the client that connected last. */
    public static void dropConnection() {
        connected.onBillingServiceDisconnected();
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; the library uses it to bind to the Play Store's billing
        // service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // build checks nothing here; the library throws when no listener is set or pending
            // purchases are not enabled.
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = stateListener;
        // Always answers OK here, where the library can report setup failures such as
        // BILLING_UNAVAILABLE.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Every requested SKU gets details here; the library returns only products configured for
        // the app.
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        int code = BillingResponseCode.OK;
        List<Purchase> bought = null;
        if (!paying) {
            code = BillingResponseCode.USER_CANCELED;
        } else if (owns(sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), "GPA.stand-in." + ++orders,
                    params.getObfuscatedAccountId());
            kept.add(purchase);
            bought = Collections.singletonList(purchase);
        }
        final BillingResult result = new BillingResult(code);
        final List<Purchase> purchases = bought;
        post(() -> listener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>(kept);
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : kept) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                kept.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : kept) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
