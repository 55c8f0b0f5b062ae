// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

public final class BillingResult {
    /** The response code: 0 OK, 1 user canceled, 7 already owned, 8 not owned, -1 disconnected. */
    public int a;
    /** The debug message. */
    public String b;

    public BillingResult(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
