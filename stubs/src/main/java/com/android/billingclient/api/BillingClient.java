// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class BillingClient {
    public static Builder newBuilder(Context context) {
        Builder builder = new Builder();
        builder.a = context;
        return builder;
    }

    public abstract void startConnection(BillingClientStateListener listener);

    /** Ends the connection. */
    public abstract void b();

    /** The purchases the store holds for the user, of the given sku type. */
    public abstract Purchase.PurchasesResult a(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static final class Builder {
        public Context a;
        public int b;
        public int c;
        public boolean d;
        public PurchasesUpdatedListener e;
    }
}
