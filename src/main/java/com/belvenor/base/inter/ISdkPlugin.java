/*
 * Contract between the game's activity and a payment plugin: lifecycle hooks, login and logout,
 * and store purchase calls, whose outcomes come back as NotifyGame events rather than return
 * values.
 */
package com.belvenor.base.inter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvenor.base.NotifyGame;

/**
 * An SDK plugin that the game drives through AppActivity; results go back through NotifyGame.
 */
public interface ISdkPlugin {
    void initApplication(Context context);

    void login(Activity activity);

    void init(Activity activity, NotifyGame cpNotifyGame);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void logout(Activity activity);

    /**
     * Takes the game's order id, the store product id and the player's id; nothing is returned, so
     * success or failure arrives only as an event.
     */
    void pay(String cpOrder, String productId, String userGameId);

    void consumePurchaseForPayPurchases();

    void queryPurchases();
}
