/*
 * Exposes IronSource mediation (rewarded video, interstitial, banner and offerwall) to the engine
 * through callCommand. "init" stores the app key from the config, sets the user id and the
 * rewarded-video listener, and computes the banner size. "initWithAppKey" starts the
 * rewarded-video unit. The interstitial and banner units are started lazily on their first cache
 * command with the stored key, so one of the init commands must come first. Banner view work is
 * posted to the UI thread, which is why bannerAd is volatile. JSON errors return false, and
 * unrecognised commands return true.
 */
package org.ralnevo.lib.supersonic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.ralnevo.lib.supersonic_ads_base.ISupersonicAdapter;

public class ralnevo_Supersonic implements ralnevo_plugin {
    /**
     * Returned as the plugin name and also passed as the name for the rewarded-video listener.
     */
    public static String SDK_KEY = "supersonic";
    private String appKey;

    /**
     * Adapters receive the GDPR consent value whenever "enableTracking" carries an "enable" key.
     */
    public List<ISupersonicAdapter> adapters = new ArrayList<>();

    public static String SDK_REWARDED_VIDEO_AD_AVAILABILITY_CHANGED_KEY = "onRewardedVideoAdAvailabilityChanged";
    public static String SDK_REWARDED_VIDEO_AD_STARTED_KEY = "onRewardedVideoAdStarted";
    public static String SDK_REWARDED_VIDEO_AD_ENDED_KEY = "onRewardedVideoAdEnded";
    public static String SDK_REWARDED_VIDEO_AD_REWARDED_KEY = "onRewardedVideoAdRewarded";
    public static String SDK_REWARDED_VIDEO_AD_SHOW_FAILED_KEY = "onRewardedVideoAdShowFailed";
    public static String SDK_REWARDED_VIDEO_AD_CLICKED_KEY = "onRewardedVideoAdClicked";
    public static String SDK_REWARDED_VIDEO_AD_OPENED_KEY = "onRewardedVideoAdOpened";
    public static String SDK_REWARDED_VIDEO_AD_CLOSED_KEY = "onRewardedVideoAdClosed";

    /**
     * This flag and bannerInitialized make sure IronSource.init runs at most once per ad unit on
     * the cache path.
     */
    private boolean interstitialInitialized = false;
    /**
     * Written on the UI thread by the posted runnables and read on the calling thread by
     * "getBannerAd", so it is volatile.
     */
    private volatile ralnevo_Banner_Ad_Container bannerAd;

    private boolean bannerInitialized = false;
    private Size bannerSize;
    /**
     * Get the name of this plugin.
     *
     * @return The name of this plugin.
     */
    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public boolean callCommand(String methodName, JSONObject parameters, JSONObject result) {
        try {
            if (methodName.equals("init")) {
                JSONObject config = parameters.getJSONObject("config");
                boolean initialized = initWithConfig(config);

                final DisplayMetrics displayMetrics = ralnevo.getActivity().getResources().getDisplayMetrics();
                // Example: a 1920 px tall screen at density 3.0 gives 640 dp, which takes the
                // phone branch.
                float heightDP = displayMetrics.heightPixels / displayMetrics.density;

                float width;
                float height;
                // The cast truncates and the test is strict, so exactly 720 dp still counts as a
                // phone.
                if ((int) heightDP > 720) { // Tablet
                    width = 90f;
                    height = 728f;
                } else { // Phone
                    width = 50f;
                    height = 320f;
                }

                // Computed before the initialized check, so the size is set even when init returns
                // false. dpToPx scales by the system density; for example, 50 dp at density 2.0
                // gives 100 px.
                bannerSize = new Size((int) dpToPx(width), (int) dpToPx(height));

                if (!initialized) {
                    return false;
                }

            } else if (methodName.equals("validate")) {
                Log.d("cocos2d-x", "[ralnevo_supersonic] validating sdk integration");
                IntegrationHelper.validateIntegration(ralnevo.getActivity());

            } else if (methodName.equals("isRewardedVideoAvailable")) {

                boolean isAvailable = IronSource.isRewardedVideoAvailable();
                // The availability is returned under the "flag" key.
                result.put("flag", isAvailable);

            } else if (methodName.equals("showRewardedVideo")) {
                // With "placement_name" present, that placement is shown; without it, IronSource's
                // default placement is used.
                if (parameters.has("placement_name")) {
                    String placementName = parameters.getString("placement_name");
                    IronSource.showRewardedVideo(placementName);

                } else {
                    IronSource.showRewardedVideo();
                }
            }
            else if (methodName.equals("enableTracking")) {

                // Without an "enable" key nothing changes, and the command still returns true.
                if (parameters.has("enable")) {

                    boolean enable = parameters.getBoolean("enable");

                    IronSource.setConsent(enable);

                    for (ISupersonicAdapter adapter : adapters) {
                        adapter.setGdprConsent(enable);
                    }
                }

            } else if (methodName.equals("cacheInterstitial")) {
                // The first call starts the interstitial unit and its listener; later calls only
                // request another load.
                if (!interstitialInitialized) {

                    IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
                    IronSource.setInterstitialListener(new ralnevo_Supersonic_Interstitial_Listener("interstitial"));

                    interstitialInitialized = true;
                }

                IronSource.loadInterstitial();
            } else if (methodName.equals("isInterstititalReady")) {

                result.put("is_ready", IronSource.isInterstitialReady());
            } else if (methodName.equals("showInterstitial")) {

                IronSource.showInterstitial();
            } else if (methodName.equals("cacheBanner")) {
                // The banner unit and, per activity, its container are made once, and each later
                // call loads the same banner again.
                if (!bannerInitialized) {
                    IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.BANNER);
                    bannerInitialized = true;
                }

                // The command returns true as soon as the work is posted, before the container
                // exists or the load begins.
                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A new container is built when none exists or when the existing one
                        // belongs to a different activity instance; otherwise the same banner is
                        // loaded again.
                        if (bannerAd == null || bannerAd.bannerLayout.getContext() != ralnevo.getActivity()) {
                            bannerAd = new ralnevo_Banner_Ad_Container(ralnevo_Supersonic.this, bannerSize);
                        } else {
                            IronSource.loadBanner(bannerAd.bannerLayout);
                        }
                    }
                });
            } else if (methodName.equals("hideBanner")) {
                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (bannerAd != null) {
                            bannerAd.setVisible(false);
                        }
                    }
                });

                return true;
            } else if (methodName.equals("getBannerAd")) {
                try {
                    // bannerAd is read on the calling thread, so if a posted cacheBanner runnable
                    // has not run yet, the result is -1.
                    if (bannerAd != null) {
                        ralnevo.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                bannerAd.setVisible(true);
                            }
                        });

                        // The id is returned at once, while making the banner visible happens
                        // later on the UI thread.
                        result.put("id", bannerAd.nativeViewId);
                        return true;
                    } else {
                        result.put("id", -1);
                        return true;
                    }
                } catch (Exception e) {
                    // After logging, control leaves the if chain and the command returns true.
                    Log.e("supersonic", "exception: " + e.getMessage());
                }
            } else if (methodName.equals("bannerSize")) {
                result.put("width", bannerSize.getHeight());
                result.put("height", bannerSize.getWidth());
            } else if (methodName.equals("showOfferwall")) {
                IronSource.showOfferwall();
            } else if (methodName.equals("cacheOfferwall")) {
                // The listener and client-side callbacks are set before init so they are in place
                // when the offerwall unit starts; each call runs the whole sequence again.
                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        IronSource.setOfferwallListener(new ralnevo_Supersonic_Offerwall_Listener("offerwall"));
                        // init the client side offerwall callbacks
                        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

                        IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.OFFERWALL);
                    }
                });
            } else if (methodName.equals("isOfferwallReady")) {
                result.put("is_ready", IronSource.isOfferwallAvailable());
            } else if (methodName.equals("initWithAppKey")) {
                if (parameters.has("appKey")) {
                    String appKey = parameters.getString("appKey");
                    try {
                        // The stored key is the one the interstitial, banner and offerwall
                        // commands pass to IronSource.init later.
                        this.appKey = appKey;
                        IronSource.init(ralnevo.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);


                    } catch (Exception e) {
                        Log.e("supersonic", "[ralnevo_supersonic] error init with appkey Error: " + e.getMessage());
                    }
                } else {
                    // A missing "appKey" is only logged, and the command still returns true.
                    Log.e("supersonic", "[ralnevo_supersonic] initWithAppKey called without appKey, not initillizing");
                }
            }
        }catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_supersonic] Failed parsing JSON on callCommand.  Error: " + e.getMessage());
            e.printStackTrace();
            // Only JSON parsing errors reach here; other exceptions propagate, except in the
            // branches that catch them locally.
            return false;
        }
        return true;
    }

    private static float dpToPx(float dp) {
        // Uses the system display density rather than the activity's resources.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Returns false only when the config lacks the lower-case "appkey"; every step after that runs
     * unconditionally.
     */
    private boolean initWithConfig(JSONObject config) {
        try {
            this.appKey = config.getString("appkey");
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_supersonic] error parsing config for initWithConfig. Error: " + e.getMessage());
            return false;
        }

        // The user id is set to the device's advertiser id.
        IronSource.setUserId(IronSource.getAdvertiserId(ralnevo.getActivity()));

        IronSource.setRewardedVideoListener(new ralnevo_Supersonic_RewardedVideoListener(getName()));
        IronSource.shouldTrackNetworkState(ralnevo.getActivity(), true);
        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        // The core flag is shared with onResume: whichever of the two hooks runs first while it is
        // set forwards to IronSource and clears it, so later calls forward nothing.
        if (ralnevo.hack_IronSourceFirstRun) {
            IronSource.onPause(ralnevo.getActivity());
            ralnevo.hack_IronSourceFirstRun = false;
        }
        for (ISupersonicAdapter adapter : adapters) {
        }
    }

    @Override
    public void onResume() {
        if (ralnevo.hack_IronSourceFirstRun){

            IronSource.onResume(ralnevo.getActivity());

            ralnevo.hack_IronSourceFirstRun = false;
        }

        for (ISupersonicAdapter adapter : adapters) {
        }
    }

    @Override
    public void onStart() {
        for (ISupersonicAdapter adapter : adapters) {
        }
    }

    @Override
    public void onStop() {
        for (ISupersonicAdapter adapter : adapters) {
        }
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onConncectionStatusChanged(boolean connectionStatus) {

    }
}
