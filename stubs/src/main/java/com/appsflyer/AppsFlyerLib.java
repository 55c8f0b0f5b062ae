// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here). startTracking reports
// the install's attribution to the conversion listener: an organic install, computed from the app
// (first launch or not, install time), or a failure when there is no network; an activity opened
// with a link reports it as app-open attribution. Events are kept (logged under
// "AppsFlyerStandIn") unless tracking is stopped. Purchases are validated for real: the purchase
// data's SHA1withRSA signature against the given base64 public key. Callbacks are posted to the
// main looper.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private boolean trackingStopped;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /**
     * In this stub every launch with a network reports af_status Organic with no campaign fields,
     * unlike the real SDK, whose attribution comes from its servers and can be Non-organic.
     */
    public void startTracking(final Application application) {
        Log.i(TAG, "startTracking devKey=" + devKey);
        SharedPreferences prefs = prefs(application);
        final boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).commit();
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        main.post(() -> {
            if (conversionListener == null) return;
            if (!online) {
                conversionListener.onConversionDataFail("No network connection");
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", firstLaunch);
            try {
                data.put("install_time", application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime);
            } catch (Exception e) {
                Log.w(TAG, "no install time: " + e);
            }
            conversionListener.onConversionDataSuccess(data);
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity.getIntent().getData() != null && conversionListener != null) {
                    Map<String, String> data = new HashMap<>();
                    data.put("link", activity.getIntent().getData().toString());
                    conversionListener.onAppOpenAttribution(data);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    /**
     * Events are only logged in this stub, while the real SDK sends them to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (trackingStopped) {
            Log.i(TAG, "tracking stopped, dropped " + eventName);
            return;
        }
        Log.i(TAG, "trackEvent " + eventName + " " + new JSONObject(eventValues));
    }

    public void stopTracking(boolean stop, Context context) {
        trackingStopped = stop;
        Log.i(TAG, "stopTracking=" + trackingStopped);
    }

    /**
     * The id is only stored and logged here, while the real SDK attaches it to the data it
     * reports.
     */
    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i(TAG, "customerUserId=" + customerUserId);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * This stub checks the signature on the device against the given key, while the real SDK has
     * the purchase validated through its servers; on success it only logs a local af_purchase
     * event, and only when tracking is not stopped.
     */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        String error = null;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                error = "signature does not match the purchase data";
            }
        } catch (Exception e) {
            error = "validation failed: " + e;
        }
        final String failure = error;
        if (failure == null) {
            Map<String, Object> revenue = new HashMap<>();
            revenue.put("af_revenue", price);
            revenue.put("af_currency", currency);
            trackEvent(context, "af_purchase", revenue);
        }
        main.post(() -> {
            if (validatorListener == null) return;
            if (failure == null) validatorListener.onValidateInApp();
            else validatorListener.onValidateInAppFailure(failure);
        });
    }
}
