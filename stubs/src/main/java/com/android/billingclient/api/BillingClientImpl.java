// Stand-in for Google Play billing (the store cannot be had here). An unpaid store: connecting
// answers OK, product details come from the catalog billing_catalog.json beside the stubs, it
// holds no purchases, every billing flow ends in USER_CANCELED and consuming an unknown token
// answers ITEM_NOT_OWNED. Answers are posted to the main looper, as the real client calls back
// on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingClientImpl extends BillingClient {
    private static final String TAG = "BillingStandIn";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    /**
     * The context and the three settings are ignored and only the listener is kept, whereas the
     * public client uses the context to bind to the Play Store billing service.
     */
    public BillingClientImpl(Context context, int childDirected, int underAgeOfConsent, boolean pendingPurchases, PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        main.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    @Override
    public void b() {
        connected = false;
    }

    @Override
    public Purchase.PurchasesResult a(String skuType) {
        return new Purchase.PurchasesResult(status(), new ArrayList<Purchase>());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        final BillingResult result = status();
        final List<SkuDetails> found = new ArrayList<>();
        if (result.a == 0) {
            try (InputStream in = BillingClientImpl.class.getResourceAsStream("/billing_catalog.json");
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONArray catalog = new JSONArray(scanner.next());
                for (int i = 0; i < catalog.length(); i++) {
                    SkuDetails details = new SkuDetails(catalog.getJSONObject(i).toString());
                    // Only the requested sku list filters the catalog, and the sku type in
                    // params.a is ignored, whereas the public client queries by that type.
                    if (params.b.contains(details.a())) {
                        found.add(details);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "catalog unreadable: " + e);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result, result.a == 0 ? found : Collections.<SkuDetails>emptyList()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = status();
        if (result.a != 0) {
            return result;
        }
        Log.i(TAG, "billing flow for " + (params.a == null ? null : params.a.a()));
        main.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        return result;
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = connected ? new BillingResult(8, "Item not owned") : status();
        main.post(() -> listener.onConsumeResponse(result, params.token));
    }

    private BillingResult status() {
        return connected ? new BillingResult(0, "") : new BillingResult(-1, "Service disconnected");
    }
}
