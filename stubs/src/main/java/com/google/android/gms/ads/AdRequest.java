// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// A request keeps its test devices, child treatment and network extras; every load is logged
// with them, and a load with an empty ad unit id fails with INVALID_REQUEST.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final String TAG = "AdMobStandIn";
    public static final String ADAPTER = AdMobAdapter.class.getName();

    private final List<String> testDevices;
    private final boolean childDirected;
    private final Map<String, Bundle> extras;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
        childDirected = builder.childDirected;
        extras = new TreeMap<>(builder.extras);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("testDevices=" + testDevices + " childDirected=" + childDirected + " extras={");
        for (Map.Entry<String, Bundle> e : extras.entrySet()) {
            text.append(e.getKey()).append(":{");
            for (String key : new TreeSet<>(e.getValue().keySet())) {
                text.append(key).append('=').append(e.getValue().get(key)).append(',');
            }
            text.append('}');
        }
        return text.append('}').toString();
    }

    /** Loads an ad of the test network on the main looper: empty unit ids fail, others fill. */
    public static void load(String kind, String adUnitId, AdRequest request, Runnable loaded, IntConsumer failed) {
        Log.i(TAG, "load " + kind + " " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded.run();
            }
        });
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private boolean childDirected;
        private final Map<String, Bundle> extras = new TreeMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirectedTreatment) {
            childDirected = childDirectedTreatment;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
