/*
 * Implements the game's payment plugin on top of the Play Billing client. init builds one
 * BillingClient, whose update listener turns purchase results into JSON messages sent to the game
 * through NotifyGame, and then connects. Once setup reports OK, payEnable is set and unconsumed
 * purchases are queried. pay then looks up the product's details and launches the purchase screen.
 * Purchases delivered by the listener or by a query are kept in the static payPurchases list,
 * which consumePurchaseForPayPurchases later consumes. init must run before pay, queryPurchases or
 * any consume call, because they all use mBillingClient, mActivity or notifyGame.
 */
package com.belvenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvenor.base.NotifyGame;
import com.belvenor.base.inter.ISdkPlugin;

import java.util.ArrayList;
import java.util.List;

public class SdkExecute implements ISdkPlugin {

    private NotifyGame notifyGame;
    /**
     * Holds the last purchase list from a successful update or query. Each delivery replaces the
     * whole list, so a consume only sees the most recent batch. It is null until the first such
     * delivery.
     */
    private static List<Purchase> payPurchases;
    private BillingClient mBillingClient;


    private static String TAG = "GooglePay-> cocos -> ";
    /**
     * Static so that launchBillingFlow can open the purchase screen over the activity passed to
     * init.
     */
    private static Activity mActivity;

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void login(Activity activity) {

    }

    /**
     * Becomes true only when setup reports OK and false again on disconnect. While it is false,
     * pay returns without doing anything, so a call made before the connection finishes is dropped
     * and the game hears nothing.
     */
    private boolean payEnable;

    @Override
    public void init(final Activity activity, NotifyGame cpNotifyGame) {
        mActivity = activity;
        this.notifyGame = cpNotifyGame;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Each PURCHASED entry is reported as googlePaySuccess. Pending entries,
                        // which enablePendingPurchases allows, match no check and send nothing
                        // here. ITEM_ALREADY_OWNED re-runs queryPurchases, so the owned item
                        // reaches the game as googleUntreated instead.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            // Stored before the messages go out, so that
                            // consumePurchaseForPayPurchases can consume these same purchases
                            // later.
                            payPurchases = purchases;
                            for (Purchase purchase : purchases) {
                                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //成功
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("type", "googlePaySuccess");
                                    // getSkus returns a list, so productId is written as a JSON
                                    // array of ids rather than a single string.
                                    jsonObject.put("productId", purchase.getSkus());
                                    jsonObject.put("PurchaseToken", purchase.getPurchaseToken());
                                    notifyGame.callBack(jsonObject.toJSONString());
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            //已经购买过
                            queryPurchases();
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                        } else {
                            // Any other response code, such as a service or network error, sends
                            // googlePayFail with no detail. A user cancel sends nothing at all.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "googlePayFail");
                            notifyGame.callBack(jsonObject.toJSONString());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection completes asynchronously, and payEnable stays false until
        // BillConnectListener reports OK.
        connectBillPay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void pay(String cpOrder, String productId, String userGameId) {
        // Needs init and a finished connection. Otherwise the request is silently ignored.
        if (mBillingClient != null && mActivity != null && payEnable) {
            querySkuDetailsAsync(cpOrder, productId, userGameId);
        }
    }


    @Override
    public void consumePurchaseForPayPurchases() {
        // Only PURCHASED entries are passed on, and consumePurchase checks the state again before
        // consuming.
        if (payPurchases != null) {
            for (Purchase purchase : payPurchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consumePurchase(purchase);
                }
            }
        }
    }


    @Override
    public void queryPurchases() {
        PurchasesResponseListener queryPurchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Runs after setup and after ITEM_ALREADY_OWNED. Each PURCHASED purchase the query
                // returns is still unconsumed and is reported as googleUntreated. The returned
                // list also replaces payPurchases for a later consume. A failed query sends
                // nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    payPurchases = list;
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //成功
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "googleUntreated");
                            jsonObject.put("productId", purchase.getSkus());
                            jsonObject.put("PurchaseToken", purchase.getPurchaseToken());
                            notifyGame.callBack(jsonObject.toJSONString());
                        }
                    }
                }

            }
        };
        // Only one-time products (INAPP) are queried, so subscriptions never appear in these
        // reports.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, queryPurchasesResponseListener);
    }

    /**
     * 连接支付服务
     */
    private void connectBillPay() {
        // A new listener is created for every attempt, including the reconnect started from
        // onBillingServiceDisconnected.
        mBillingClient.startConnection(new BillConnectListener());
    }

    /**
     * 查询商品详情
     *
     * @param cpOrder   订单Id
     * @param productId 商品Id
     */
    void querySkuDetailsAsync(final String cpOrder, final String productId, final String userGameId) {
        // The query asks for exactly one id, and the returned list is still matched against
        // productId before the flow is launched.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener detailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int code = billingResult.getResponseCode();
                Log.d(TAG, "billingResult code:" + code);
                // If no returned SKU equals productId, the flow is not launched and the game
                // hears nothing.
                if (list != null && code == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        if (productId.equals(skuDetails.getSku())) {
                            launchBillingFlow(cpOrder, skuDetails, userGameId);
                        }
                    }
                }
            }
        };
        mBillingClient.querySkuDetailsAsync(skuDetailsParams.build(), detailsResponseListener);
    }

    /**
     * 发起商品购买请求
     *
     * @param skuDetails 商品
     * @param userGameId 用户Id
     */
    void launchBillingFlow(String cpOrder, SkuDetails skuDetails, String userGameId) {
        Log.d(TAG, "launchBillingFlow userGameId" + userGameId);
        // cpOrder, not userGameId, is attached as the purchase's account identifier, so it comes
        // back on the Purchase and consumePurchase logs it. userGameId is only logged.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(cpOrder)
                .build();
        // Returns at once. The outcome arrives in the PurchasesUpdatedListener built in init.
        mBillingClient.launchBillingFlow(mActivity, flowParams);//发起购买，返回结果会在监听中获取

    }


    /**
     * An inner class, so it can set the outer payEnable and call queryPurchases on the same
     * client.
     */
    class BillConnectListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // A non-OK setup result leaves payEnable false and tells the game nothing. Only a
            // disconnect sends googleInitFail.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                payEnable = true;
                queryPurchases();//查询未处理的购买记录
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Starts a new connection immediately, then tells the game googleInitFail on every
            // disconnect, even while that new attempt is under way.
            payEnable = false;
            connectBillPay();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "googleInitFail");
            notifyGame.callBack(jsonObject.toJSONString());
        }
    }

    /**
     * 消耗购买
     *
     * @param purchase 购买记录
     */
    public void consumePurchase(Purchase purchase) {
        // Consuming clears the purchase so the same product can be bought again. Null purchases
        // and those not in the PURCHASED state are ignored.
        if (mBillingClient != null && purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "消耗商品：\n"
                    + "商品id：" + purchase.getSkus() + "\n"
                    + "商品OrderId：" + purchase.getOrderId() + "\n"
                    + "token:" + purchase.getPurchaseToken());
            // Logs the account identifier that launchBillingFlow set from cpOrder.
            Log.d(TAG, "消耗商品：" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
            ConsumeParams consumeParam = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // Only ERROR returns early. Every other response code, success or not, reaches the
            // success log line.
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(

                        BillingResult billingResult, String token) {
                    //如果非正常返回，处理返回code
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                        return;
                    }
                    Log.d(TAG, "消费成功");
                }
            };
            mBillingClient.consumeAsync(consumeParam, consumeResponseListener);
        }
    }


}
