// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    /** The purchase data, as JSON text. */
    public final String a;
    /** Its signature. */
    public final String b;
    private final JSONObject json;

    public Purchase(String purchaseData, String signature) throws JSONException {
        a = purchaseData;
        b = signature;
        json = new JSONObject(purchaseData);
    }

    /** The order id. */
    public String a() {
        return json.optString("orderId");
    }

    /** The sku. */
    public String b() {
        return json.optString("productId");
    }

    /** The purchase token. */
    public String c() {
        return json.optString("purchaseToken");
    }

    public static class PurchasesResult {
        public final List<Purchase> a;
        public final BillingResult b;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            b = result;
            a = purchases;
        }
    }
}
