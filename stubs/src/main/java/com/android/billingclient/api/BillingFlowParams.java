// Stand-in for Google Play billing (the store cannot be had here): see BillingClientImpl.
package com.android.billingclient.api;

public class BillingFlowParams {
    public SkuDetails a;
    public String b;
    public String c;
    public boolean d;
    public int e;
    public String f;
    public boolean g;

    public static class Builder {
        public SkuDetails a;
        public String b;
        public String c;
        public boolean d;
        public int e;
        public String f;
        public boolean g;

        public Builder(byte unused) {
        }
    }
}
