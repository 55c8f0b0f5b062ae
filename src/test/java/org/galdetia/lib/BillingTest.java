/*
 * Drives the iap plugin the way the script does, through Game.call with JSON params, and reads the
 * events it raises from ShadowRalnevoEngine. CONFIG maps script keys to store ids. ghost's id is
 * one the store catalog does not return, which shows how products missing from the catalog are
 * left out. The tests cover connecting and restoring, loading and looking up products, refreshing
 * before the connection exists, launching and cancelling a purchase, store results fed straight
 * into the plugin's PurchasesUpdatedListener, and the version and debug commands.
 */
package org.galdetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;

import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * One config serves both init and refreshProducts; each entry gives a store id and whether the
     * item is consumable.
     */
    private static final String CONFIG = "{\"config\":{\"items\":{"
            + "\"gems\":{\"id\":\"gems_100\",\"type\":\"consumable\"},"
            + "\"vip\":{\"id\":\"no_ads\",\"type\":\"non_consumable\"},"
            + "\"ghost\":{\"id\":\"not_in_store\",\"type\":\"consumable\"}}}}";

    /**
     * Returns the payload of the latest iap event with this name, or null if none was raised.
     */
    private static JSONObject last(String event) {
        return ShadowRalnevoEngine.last("iap", event);
    }

    /** Starts the game, connects to the store and loads the products, as the script does. */
    private static void startWithProducts() throws Exception {
        Game.start();
        // init comes before refreshProducts, because a refresh sent before the connection fails,
        // as refreshBeforeTheConnectionFailsAndConnects shows.
        Game.call("iap", "init", CONFIG);
        Game.call("iap", "refreshProducts", CONFIG);
    }

    @Test
    public void initConnectsAndRestores() throws Exception {
        Game.start();
        Game.call("iap", "init", CONFIG);
        // Connecting restores at once, with an empty data array when nothing is owned;
        // restoreProducts then raises a second onRestored.
        assertEquals("[]", last("onRestored").getJSONArray("data").toString());
        Game.call("iap", "restoreProducts", "{}");
        assertEquals(2, ShadowRalnevoEngine.count("iap", "onRestored"));
    }

    @Test
    public void productsComeFromTheStoresCatalog() throws Exception {
        startWithProducts();
        JSONObject products = last("onProductRequestSuccess");
        // Only gems and vip are returned, because ghost's id is absent from the store's catalog.
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject("gems");
        assertEquals("100 Gems", gems.getString("title"));
        assertEquals("$0.99", gems.getString("price_locale"));
        // The price is also given as a number, 0.99, next to the formatted $0.99.
        assertEquals(0.99, gems.getDouble("price"), 1e-6);
        assertEquals("A pouch of 100 gems.", gems.getString("description"));
        assertEquals("USD", gems.getString("currency"));
        assertEquals("No Ads", products.getJSONObject("vip").getString("title"));

        assertEquals("100 Gems", Game.call("iap", "getProduct", "{\"key\":\"gems\"}").getString("title"));
        // A key with no loaded product returns an empty object rather than failing.
        assertEquals(0, Game.call("iap", "getProduct", "{\"key\":\"ghost\"}").length());
    }

    @Test
    public void refreshBeforeTheConnectionFailsAndConnects() throws Exception {
        Game.start();
        Game.call("iap", "refreshProducts", CONFIG);
        JSONObject failure = last("onProductRequestFailure");
        // The error code arrives as a string, and the same refresh still starts the connection,
        // which restores once.
        assertEquals("1", failure.getString("error_code"));
        assertTrue(failure.has("error"));
        assertEquals("the connection started and restored", 1, ShadowRalnevoEngine.count("iap", "onRestored"));
    }

    @Test
    public void anUnpaidPurchaseIsCanceled() throws Exception {
        startWithProducts();
        Game.call("iap", "purchase", "{\"name\":\"gems\"}");
        // The purchase launches the store flow with the config's store id, gems_100 for the key
        // gems; since nothing was paid, onCanceled follows.
        assertTrue(Game.logs("BillingStandIn").contains("billing flow for gems_100"));
        assertEquals(1, ShadowRalnevoEngine.count("iap", "onCanceled"));

        // An unknown key launches no flow and raises no event, so both counts stay at 1.
        Game.call("iap", "purchase", "{\"name\":\"unknown\"}");
        assertEquals("an unknown product launches nothing", 1, Game.logs("BillingStandIn").size());
        assertEquals(1, ShadowRalnevoEngine.count("iap", "onCanceled"));
    }

    @Test
    public void aPaidPurchaseSucceedsAndIsConsumed() throws Exception {
        startWithProducts();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\",\"purchaseToken\":\"tok-1\"}";
        ((PurchasesUpdatedListener) Game.plugin("iap")).onPurchasesUpdated(new BillingResult(0, ""),
                Collections.singletonList(new Purchase(data, "c2ln")));
        // Game.idle lets the purchase handling that follows the update finish before the events
        // are read.
        Game.idle();
        JSONObject success = last("onSuccess");
        assertEquals("gems", success.getString("name"));
        JSONObject transaction = success.getJSONObject("transaction");
        // The transaction carries the raw purchase JSON as well as its order id, token and product
        // id, plus the signature passed alongside it.
        assertEquals(data, transaction.getString("purchase_data"));
        assertEquals("GPA.1", transaction.getString("order_id"));
        assertEquals("c2ln", transaction.getString("signature"));
        assertEquals("tok-1", transaction.getString("token"));
        assertEquals("gems_100", transaction.getString("sku"));
        // A consumable purchase is sent to the store for consumption, and the store's failing
        // answer is logged with its code.
        assertTrue("the store was asked to consume it", Game.logs("billing").contains("Consume failure: 8"));
    }

    @Test
    public void otherStoreAnswersFailOrAreIgnored() throws Exception {
        startWithProducts();
        PurchasesUpdatedListener store = (PurchasesUpdatedListener) Game.plugin("iap");
        // Response 6 raises onFailure carrying the store's code and message.
        store.onPurchasesUpdated(new BillingResult(6, "Fatal error"), null);
        JSONObject error = last("onFailure").getJSONObject("error");
        assertEquals(6, error.getInt("code"));
        assertEquals("Fatal error", error.getString("message"));

        // Response 7 is ignored: it raises no second failure and no success.
        store.onPurchasesUpdated(new BillingResult(7, "Item already owned"), null);
        assertEquals(1, ShadowRalnevoEngine.count("iap", "onFailure"));
        assertNull(last("onSuccess"));
    }

    @Test
    public void versionAndDebug() throws Exception {
        Game.start();
        // The plugin reports version "3", and setDebug answers with an empty object.
        assertEquals("3", Game.call("iap", "getVersion", "{}").getString("version"));
        assertEquals("{}", Game.call("iap", "setDebug", "{\"debug\":true}").toString());
    }
}
