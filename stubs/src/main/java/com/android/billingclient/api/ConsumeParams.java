// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

public final class ConsumeParams {
    /** The purchase token to consume. */
    String token;

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        public String a;

        public ConsumeParams a() {
            ConsumeParams params = new ConsumeParams();
            params.token = a;
            return params;
        }
    }
}
