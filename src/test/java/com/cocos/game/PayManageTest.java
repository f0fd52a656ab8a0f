/*
 * Tests purchases through BillingClient, which cancels every billing flow unless payNextFlow was
 * called just before it. The tests cover the catalog sent after connection, a paid diamond,
 * refused diamond requests and a paid subscription, checking both the replies to the script and
 * the Firebase log.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayManageTest extends ScriptSide {

    /**
     * Connects billing and clears the startup replies, so each test compares only what its own
     * events send.
     */
    private void startConnected() throws InterruptedException {
        start();
        send("COCOS_IS_READY");
        awaitDeferredInit();
        idle();
        toScript.clear();
    }

    @Test
    public void billingSendsTheCatalogOnceConnected() throws Exception {
        start();
        send("COCOS_IS_READY");
        awaitDeferredInit();
        idle();
        // The subscription and product replies follow the ready replies once the billing
        // connection has finished on the looper.
        assertEquals(List.of("LANGUAGE en", "IS_MAX NO", "GET_SHOPLAYER_STATE OPEN", "LANGUAGE en",
                "GET_SUBSCRIBE_STATE 0", "GET_SUBSCRIBE_DATA 2.99,", "GET_CURRENCY_SUB USD",
                "GET_PRODUCT_DATA PayMgr.queryProductsCallBack('price#$0.99#$3.99#$9.99#$0.99#$3.99#$9.99');",
                "GET_CURRENCY USD"), toScript);
    }

    @Test
    public void paidDiamondIsConsumedDeliveredAndReported() throws Exception {
        startConnected();
        BillingClient.payNextFlow();
        send("PAY_DIAMOND", "diamond2");
        assertEquals(List.of("GET_PAY_PRODUCT 1"), toScript);
        // The value is the diamond2 price held as a float and widened to double: 3.99f prints as
        // 3.990000009536743.
        assertEquals(List.of("logEvent ALL_VALUE {category=PRODUCT, label=PRODUCT, value=3.990000009536743}",
                "logEvent PURCHASE_VALUE {category=PRODUCT, label=PRODUCT, value=3.990000009536743}"),
                logged("FirebaseAnalytics"));
    }

    @Test
    public void diamondIsNotBoughtUnreadyUnknownOrUnpaid() throws Exception {
        start();
        send("COCOS_IS_READY");
        awaitDeferredInit();
        // The looper is not idled after the init, so the connection callback has not run yet and
        // coin1 is refused as unready.
        toScript.clear();
        send("PAY_DIAMOND", "coin1");
        assertTrue(toScript.contains("GET_GOOGLEPLAY_UNREADY GET_GOOGLEPLAY_UNREADY"));
        toScript.clear();
        send("PAY_DIAMOND", "coin9");
        // An id that is not in the catalog shows this toast.
        assertEquals("商品ID无效", ShadowToast.getTextOfLatestToast());
        send("PAY_DIAMOND", "coin1");
        // The unpaid coin1 flow is cancelled. The only reply expected is a subscribe state of 0,
        // and nothing is logged to Firebase.
        assertEquals(List.of("GET_SUBSCRIBE_STATE 0"), toScript);
        assertTrue(logged("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void subscriptionIsKeptAcknowledgedAndReportedWhenPaid() throws Exception {
        startConnected();
        send("PAY_SUBSCRIBE", "subscription2");
        // The first flow is unpaid, so the state stays 0.
        assertEquals(List.of("GET_SUBSCRIBE_STATE 0"), toScript);
        BillingClient.payNextFlow();
        send("PAY_SUBSCRIBE", "subscription2");
        assertEquals(List.of("GET_SUBSCRIBE_STATE 0", "GET_SUBSCRIBE_STATE 1"), toScript);
        // The paid subscription id is saved in the MyData preferences.
        assertEquals("subscription2",
                activity.getSharedPreferences("MyData", Context.MODE_PRIVATE).getString("productId", null));
        assertEquals(List.of("logEvent ALL_VALUE {category=SUB, label=SUB, value=0.0}",
                "logEvent PURCHASE_VALUE {category=SUB, label=SUB, value=0.0}"), logged("FirebaseAnalytics"));
    }
}
