/*
 * Bridges AppsFlyer attribution and event tracking to the ralnevo plugin host. ralnevo.init calls
 * init(Activity), which registers the purchase-validation listener, reads the API key from the
 * manifest and starts the SDK through startAppsFlyer. From then on, the conversion listener pushes
 * attribution results back as ralnevo events. ralnevo.callCommand routes commands here by the name
 * getName returns, passing the parsed JSON params and a result object whose contents become the
 * caller's reply.
 */
package org.ralnevo.lib.appsflyer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

/**
 * Plugin named "appsflyer". Commands arrive as JSON through ralnevo.callCommand, and SDK
 * callbacks go back as events through raiseRalneVoEvent.
 */
public class ralnevo_AppsFlyer implements ralnevo_plugin {

    /**
     * Static so the anonymous conversion listener can tag the events it raises with it; it must
     * also equal the plugin name that callers pass to ralnevo.callCommand.
     */
    private static String pluginName = "appsflyer";
    /**
     * Set once the manifest was read, even when the key turned out empty, so init does its work at
     * most once.
     */
    private boolean initialized = false;

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public boolean callCommand(String command, JSONObject params, JSONObject result) {
        // Becomes true whenever no JSONException escapes the branches, including for an
        // unrecognized command, which matches no branch and does nothing; ralnevo.callCommand
        // ignores this value.
        boolean ret = false;

        try {
            if (command.equals("init")) {
                // nothing to do here, AppsFlyer is started from init(Activity)
            } else if (command.equals("trackEvent")) {
                // getString and getJSONObject throw JSONException for a missing key, which skips
                // the tracking call and makes callCommand return false.
                String eventName = params.getString("event_name");
                JSONObject eventValues = params.getJSONObject("event_values");

                // The boolean from trackEvent is dropped, so the log below is written even when
                // the values could not be copied.
                trackEvent(eventName, eventValues);
                Log.d("cocos2d-x", "[ralnevo_AppsFlyer] tracking event :" + eventName + " with parameters " + eventValues);

            } else if (command.equals("enableTracking")) {
                /*
                enable parameter tells us if the SDK should start or stop tracking.
                call uses "enable" and it is inverted
                */
                boolean stopTracking = !params.getBoolean("enable");
                // Example: params {"enable": false} give stopTracking(true, activity); a missing
                // enable key throws into the outer catch.
                AppsFlyerLib.getInstance().stopTracking(stopTracking, ralnevo.getActivity());
                Log.d("cocos2d-x", "[ralnevo_AppsFlyer] enableTracking: stopTracking value:" + stopTracking);
            } else if (command.equals("setCustomerUserId")) {
                String customerUserId = params.getString("id");
                AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
            } else if (command.equals("validateAndTrackInAppPurchase")) {
                /*
                Validate receipt with AppsFlyer - we must pass info for google play validation -
                1. message signature
                2. message data
                3. googleplay license key
                */
                String publicKey = null;
                String signatureData = null;
                String purchaseData = null;
                String price = null;
                String currency = null;

                // fields after a missing one stay null
                try {
                    publicKey = params.getString("public_key");
                    signatureData = params.getString("signature");
                    purchaseData = params.getString("purchase_data");
                    price = params.getString("price");
                    currency = params.getString("currency");


                    Map<String, String> additionalParameters = null;
                    if (params.has("additional_parameters")) {
                        additionalParameters = new HashMap<>();
                        JSONObject additionalParamsJSON = params.getJSONObject("additional_parameters");
                        Iterator<String> keysIterator = additionalParamsJSON.keys();
                        String key = null;
                        while (keysIterator.hasNext()) {
                            key = keysIterator.next();
                            additionalParameters.put(key, additionalParamsJSON.getString(key));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a read above failed, with the unread fields still null, because
                // that JSONException is caught inside and never reaches the outer catch, so ret is
                // still set true.
                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(ralnevo.getActivity(), publicKey, signatureData, purchaseData, price, currency, null);
            } else if (command.equals("getAppsFlyerUID")) {
                String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ralnevo.getActivity().getApplicationContext());
                // Stored under appsflyer_uid, which ralnevo.callCommand returns to the caller
                // as a JSON string.
                result.put("appsflyer_uid", uid);
            }

            ret = true;
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_AppsFlyer] a JSON error has occured");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The hooks from here through onActivityResult do nothing for this plugin, and the two boolean
     * ones report false.
     */
    @Override
    public void onResume() {

    }
    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onConncectionStatusChanged(boolean isConnected) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Builds a listener that turns each SDK callback into a ralnevo event, then starts the SDK on
     * the Application of ralnevo's activity rather than the activity passed to init. ralnevo.init
     * stores that activity before calling plugins, so the two are the same object on that path.
     */
    private boolean startAppsFlyer(String appsFlyerKey) {
        try {

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> attributionData) {
                    // Every attribute is logged, then the whole map becomes the payload of
                    // onInstallConversionDataLoaded.
                    for (String attrName : attributionData.keySet())
                        Log.d("appsflyer", "attribute: " + attrName + " = " + attributionData.get(attrName));
                    // raise event to pass listener with install attribution data

                    ralnevo.raiseRalneVoEvent(pluginName, "onInstallConversionDataLoaded", new JSONObject(attributionData));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("appsflyer", "error getting conversion data: " + errorMessage);
                    // Both failure callbacks send only the message, wrapped as {"error": message}.
                    JSONObject eventValues = new JSONObject();
                    try {
                        eventValues.put("error", errorMessage);
                        ralnevo.raiseRalneVoEvent(pluginName, "onInstallConversionFailure", eventValues);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    ralnevo.raiseRalneVoEvent(pluginName, "onAppOpenAttribution", new JSONObject(attributionData));
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    JSONObject eventValues = new JSONObject();
                    try {
                        eventValues.put("error", errorMessage);
                        ralnevo.raiseRalneVoEvent(pluginName, "onAppOpenAttributionFailure", eventValues);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // init must come before startTracking; an exception from either is logged and
            // swallowed.
            AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, ralnevo.getActivity().getApplication());
            AppsFlyerLib.getInstance().startTracking(ralnevo.getActivity().getApplication());
        } catch (Exception e) {
            Log.e("cocos2d-x", "[ralnevo_AppsFlyer] Error while starting to track events. Error: " + e.getMessage());

            e.printStackTrace();
        }

        // Always true, even when startup threw; init does not use the value.
        return true;
    }

    /**
     * Copies each key of the JSON params into a map, keeping the values as their JSON types, so a
     * nested object is passed on as a JSONObject. Example: {"level": 3} becomes a map with level
     * mapped to the number 3. If reading a key fails, no event is sent and false is returned.
     */
    private static boolean trackEvent(String eventName, JSONObject eventParams) {
        Iterator<String> keysItr = eventParams.keys();

        Map<String, Object> tmpMap = new HashMap<>();
        String key;
        try {
            while (keysItr.hasNext()) {
                key = keysItr.next();
                tmpMap.put(key, eventParams.get(key));
            }
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_AppsFlyer] a JSON error has occured in trackEvent");

            e.printStackTrace();
            return false;
        }

        // Uses the application context of ralnevo's current activity, so ralnevo.init must already
        // have run.
        AppsFlyerLib.getInstance().trackEvent(ralnevo.getActivity().getApplicationContext(), eventName, tmpMap);
        return true;
    }

    @Override
    public void init(Activity activity) {
        // A NameNotFoundException leaves initialized false, so a later call retries and registers
        // the validator listener again.
        if(!initialized) {
            try {
                //registering google play validation listener

                AppsFlyerLib.getInstance().registerValidatorListener(activity, new ralnevo_AppsFlyerIAPValidationListener());

                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;

                // A missing key yields the empty default. That case is logged and leaves the SDK
                // unstarted, and it is not retried, because initialized is still set.
                String appsflyerKeyFromManifest = bundle.getString("appsflyer_api_key", "");

                if (!appsflyerKeyFromManifest.isEmpty()) {
                    startAppsFlyer(appsflyerKeyFromManifest);
                } else {
                    Log.e("appsflyer", "init failed cant get api key");
                }

                initialized = true;
            } catch (PackageManager.NameNotFoundException e) {

                Log.e("appsflyer", "init failed - cant get app package name");
                e.printStackTrace();
            }
        }
    }

}
