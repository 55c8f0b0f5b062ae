// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    /** The product's details as the store sends them. */
    public final JSONObject a;

    public SkuDetails(String json) throws JSONException {
        a = new JSONObject(json);
    }

    /** The sku. */
    public String a() {
        return a.optString("productId");
    }
}
