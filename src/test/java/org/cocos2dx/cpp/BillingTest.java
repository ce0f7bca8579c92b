/*
 * Runs the billing plugin against the in-memory store stub and checks which events reach the game
 * for cancelled, paid, already-owned, kept and disconnected purchases. The store is static and
 * outlives each test, so every test ends by querying and consuming whatever is left.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.belvenor.base.inter.ISdkPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private ISdkPlugin plugin;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        plugin = AppActivity.getSdkPlugin();
    }

    @After
    public void emptyStore() {
        BillingClient.setPaying(false);
        // The query comes before the consume so the plugin holds the kept purchases when asked to
        // consume them; idling after each call runs the posted answers.
        AppActivity.getSdkPlugin().queryPurchases();
        idle();
        AppActivity.getSdkPlugin().consumePurchaseForPayPurchases();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payIsCancelledUnpaidSucceedsPaidAndIsUntreatedWhenOwned() {
        plugin.pay("order-1", "gold_100", "user-7");
        idle();
        // With paying off, the stub answers USER_CANCELED, which reaches the game as no event at
        // all.
        assertEquals(Collections.emptyList(), GameEvents.types());

        BillingClient.setPaying(true);
        plugin.pay("order-2", "gold_100", "user-7");
        idle();
        // The same product again while the first purchase is still unconsumed: the stub answers
        // ITEM_ALREADY_OWNED, and the game gets googleUntreated carrying the kept purchase's
        // token.
        plugin.pay("order-3", "gold_100", "user-7");
        idle();

        List<JSONObject> events = GameEvents.received();
        assertEquals(Arrays.asList("googlePaySuccess", "googleUntreated"), GameEvents.types());
        // productId arrives as an array, matching a purchase's list of SKUs.
        assertEquals(Collections.singletonList("gold_100"), events.get(0).getJSONArray("productId"));
        assertNotNull(events.get(0).getString("PurchaseToken"));
        assertEquals(events.get(0).getString("PurchaseToken"), events.get(1).getString("PurchaseToken"));
    }

    @Test
    public void queryAndRestartReportKeptPurchasesUntilConsumed() {
        BillingClient.setPaying(true);
        plugin.pay("order-1", "gold_100", "user-7");
        plugin.pay("order-2", "gem_5", "user-7");
        idle();
        // Clearing the log drops the two purchase events, leaving only what the query and the
        // restart report.
        ShadowLog.clear();

        plugin.queryPurchases();
        idle();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // Two kept purchases, reported once by the query and again by the new activity's plugin,
        // make four events.
        assertEquals(Collections.nCopies(4, "googleUntreated"), GameEvents.types());

        AppActivity.getSdkPlugin().consumePurchaseForPayPurchases();
        idle();
        ShadowLog.clear();
        AppActivity.getSdkPlugin().queryPurchases();
        idle();
        assertEquals(Collections.emptyList(), GameEvents.types());
    }

    @Test
    public void lostServiceFailsInitDropsPayUntilReconnected() {
        BillingClient.setPaying(true);
        // The connection drops before pay runs: the first pay reports googleInitFail, and the
        // second succeeds, so the plugin connects again after that failure.
        BillingClient.dropConnection();
        plugin.pay("order-1", "gold_100", "user-7");
        idle();
        assertEquals(Collections.singletonList("googleInitFail"), GameEvents.types());

        plugin.pay("order-2", "gold_100", "user-7");
        idle();
        assertEquals(Arrays.asList("googleInitFail", "googlePaySuccess"), GameEvents.types());
    }
}
