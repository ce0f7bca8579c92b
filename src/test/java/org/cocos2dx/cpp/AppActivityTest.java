/*
 * Checks that one set-up activity delivers events from both CaptureTool and the billing plugin
 * through the same bridge, in the order they happened.
 */
package org.cocos2dx.cpp;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startedActivityHandsEventsOfBothPartsToTheGame() {
        Robolectric.buildActivity(AppActivity.class).setup();

        CaptureTool.getInstance().checkPermission();
        BillingClient.setPaying(true);
        AppActivity.getSdkPlugin().pay("order-1", "gold_100", "user-7");
        // Billing answers are posted to the main looper and run only when it is idled, which is
        // why paying is reset only afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.setPaying(false);
        AppActivity.getSdkPlugin().consumePurchaseForPayPurchases();
        shadowOf(Looper.getMainLooper()).idle();

        // The consume adds no event, so the list holds exactly one event from each part.
        assertEquals(Arrays.asList("check_permission_over", "googlePaySuccess"), GameEvents.types());
    }
}
