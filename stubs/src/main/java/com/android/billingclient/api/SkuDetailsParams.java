// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    /** The sku type, such as "inapp". */
    public String a;
    /** The skus asked for. */
    public List<String> b;

    public static class Builder {
        public String a;
        public List<String> b;

        public Builder(byte unused) {
        }
    }
}
