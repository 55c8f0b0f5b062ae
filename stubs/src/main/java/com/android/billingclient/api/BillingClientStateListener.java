// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
