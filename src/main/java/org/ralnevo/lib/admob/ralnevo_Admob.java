/*
 * Admob plugin: callCommand dispatches named commands with JSON data, and the init command parses
 * a config of placements into banner containers, interstitial wrappers, native containers and
 * rewarded ads. Most commands post their work to the UI thread and return at once. isReady,
 * bannerSize and createNativeAd run their lookup through UIWithResultDeadlock and write the result
 * of execute into out_data. buildAdRequest adds the tracking, child-directed and test-device
 * settings to the requests built here. Lifecycle callbacks are forwarded to registered
 * IAdmobAdapter instances, and a Handler loop refreshes native ads older than an hour; until init
 * runs, every lookup map is empty.
 */
package org.ralnevo.lib.admob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.CallWithResult;
import org.ralnevo.lib.core.UIWithResultDeadlock;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_Admob implements ralnevo_plugin {
    /**
     * Numeric ad kinds; the config names its types with the strings banner, interstitial, native
     * and rewarded instead.
     */
    public static final int AD_TYPE_INTERSTITIAL = 0;
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_NATIVE = 2;
    public static final int AD_TYPE_RV = 3;

    public static String SDK_KEY = "admob";
    /**
     * Static so the static bindNativeAdView can read it; each constructor call replaces both maps
     * with new empty ones.
     */
    static ConcurrentHashMap<String, ralnevo_Native_Ad_Container> nativeAds;
    static ConcurrentHashMap<String, RewardedVideoAd> rewardedAds;
    public static IAdmobTestSuite testSuite;
    /**
     * 3,600,000 + 10,000 = 3,610,000 ms between expiration checks; because this exceeds the
     * 3,600,000 ms age limit in the check, an ad loaded right after one check is already old
     * enough at the next.
     */
    private final long adExpirationMillis = 60*60*1000 + 10000;
    public static final String TAG = "admob";
    /**
     * Static, so only one expiration loop runs across instances; onDestroy clears it.
     */
    private static boolean expirationCheckStarted = false;
    /**
     * Static and set by setChildTreatment; buildAdRequest reads it for each request.
     */
    private static boolean childDirected = false;
    /**
     * Collects an init trace: the appid, each placement added and any configuration error.
     */
    private String log = "";
    String appId;
    String rewardedPlacement = null;
    String rewardedAdId = null;
    /**
     * Stay -1 until bannerSize measures a positive size; shared by all banner placements rather
     * than kept per placement.
     */
    int cachedBannerWidth = -1, cachedBannerHeight = -1;
    /**
     * Read from the config before any placement is parsed; it is passed to each banner container
     * and selects the measuring path in bannerSize.
     */
    boolean adaptiveBannerSize = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread running
     * initFromConfig, which the init command puts on the UI thread.
     */
    Handler expirationHandler;

    ConcurrentHashMap<String, ralnevo_Banner_Ad_Container> bannerAds = new ConcurrentHashMap<>();
    /**
     * One wrapper per distinct ad unit id, each possibly serving several placements.
     */
    ConcurrentLinkedQueue<InterstitialAdWrapper> interstitialWrappers = new ConcurrentLinkedQueue<>();

    /**
     * Accessed only from the synchronized setTestDevices and buildAdRequest.
     */
    private LinkedList<String> testDevices = new LinkedList<>();

    List<IAdmobAdapter> adapters = new ArrayList<>();
    /**
     * True by default; when false, buildAdRequest attaches the npa extras to each request.
     */
    private boolean trackingEnabled = true;

    public ralnevo_Admob(){
        nativeAds = new ConcurrentHashMap<>();
        rewardedAds = new ConcurrentHashMap<>();
    }

    /**
     * Nothing is set up here; placements are created later by the init command through
     * initFromConfig.
     */
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void onStart(){
        for (IAdmobAdapter adapter : adapters) {
            adapter.onStart();
        }
    }

    @Override
    public void onStop(){
        for (IAdmobAdapter adapter : adapters) {
            adapter.onStop();
        }
    }

    @Override
    public void onResume(){
        for (IAdmobAdapter adapter : adapters) {
            adapter.onResume();
        }
    }

    @Override
    public void onPause(){
        for (IAdmobAdapter adapter : adapters) {
            adapter.onPause();
        }
    }

    @Override
    public void onConncectionStatusChanged(boolean b){

    }

    /**
     * The adapters' back-press handling is called for its effects; this method always reports
     * false.
     */
    @Override
    public boolean onBackPressed(){
        for (IAdmobAdapter adapter : adapters) {
            adapter.onBackPressed();
        }

        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return false;
    }

    @Override
    public void onDestroy(){
        // Only banners whose adView exists are destroyed; the adapters are told afterwards.
        for(ralnevo_Banner_Ad_Container bac : bannerAds.values()){
            if(bac.adView != null){
                bac.adView.destroy();
            }
        }

        for (IAdmobAdapter adapter : adapters) {
            adapter.onDestroy();
        }

        // The expiration loop ends with the activity, and the next native placement starts it again.
        if (expirationHandler != null) expirationHandler.removeCallbacksAndMessages(null);
        expirationCheckStarted = false;
    }

    /**
     * Expects config shaped like {appid, adaptive_banner_size?, placements: {name: {type, id}}}. A
     * JSONException on any key stops the loop, so placements parsed before it stay registered, the
     * error is logged and false is returned; the init command ignores this result.
     */
    private boolean initFromConfig(JSONObject config){
        log += "init started\n";

        try {
            JSONObject ads = config.getJSONObject("placements");
            Iterator<String> placements = ads.keys();

            if (config.has("adaptive_banner_size")) {
                adaptiveBannerSize = config.getBoolean("adaptive_banner_size");
            }

            while (placements.hasNext()) {
                String placement = placements.next();
                JSONObject adJson = ads.getJSONObject(placement);
                String adType = adJson.getString("type");
                String adUnitId = adJson.getString("id");
                // Read and passed to MobileAds.initialize once per placement, inside the loop;
                // with an empty placements object neither happens and appId stays null.
                appId = config.getString("appid");
                log += "Admob init appid " + appId + "\n";
                MobileAds.initialize(ralnevo.getActivity(), appId);

                // Type strings other than banner, interstitial, native and rewarded are skipped
                // without a log entry.
                if (adType.equals("banner")) {
                    bannerAds.put(placement, new ralnevo_Banner_Ad_Container(adUnitId, placement, adaptiveBannerSize, this));
                    log += "banner added " + placement + "\n";
                } else if (adType.equals("interstitial")) {
                    // Placements with the same unit id share one wrapper: placements a and b both
                    // using id X give a single wrapper whose placements list is [a, b].
                    boolean unitIdExists = false;
                    Iterator<InterstitialAdWrapper> iter = interstitialWrappers.iterator();

                    while(iter.hasNext()){
                        InterstitialAdWrapper iaw = iter.next();
                        if(iaw.adUnitId.equals(adUnitId)){
                            iaw.addPlacement(placement);
                            unitIdExists = true;
                        }
                    }

                    if(!unitIdExists) {
                        interstitialWrappers.add(new InterstitialAdWrapper(adUnitId, placement));
                    }

                    log += "interstitial added " + placement + "\n";
                } else if (adType.equals("native")) {
                    ralnevo_Native_Ad_Container ad = new ralnevo_Native_Ad_Container(adUnitId, placement);

                    nativeAds.put(placement, ad);

                    // Only the first native placement starts the loop; later ones are covered
                    // because each run walks the whole nativeAds map.
                    if (!expirationCheckStarted) {
                        expirationCheckStarted = true;
                        try {
                            expirationHandler = new Handler();
                            expirationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (Map.Entry<String, ralnevo_Native_Ad_Container> ad : nativeAds.entrySet()) {
                                        ralnevo_Native_Ad_Container admobAd = ad.getValue();
                                        // Ads with loadTime 0 are skipped; an ad loaded at time 0
                                        // ms is refreshed by the first check at 3,610,000 ms
                                        // because its age exceeds 3,600,000.
                                        if (admobAd.loadTime != 0 && (System.currentTimeMillis() -  admobAd.loadTime > 3600000L)) {
                                            admobAd.refreshAd();
                                        }
                                    }
                                    // Re-posting itself keeps the check repeating until onDestroy
                                    // removes the handler's callbacks.
                                    expirationHandler.postDelayed(this, adExpirationMillis);
                                }
                            }, adExpirationMillis);
                        } catch (Exception e){
                            Log.w(TAG, "Exception in startAdsExpirationCheck: "+e.getMessage());
                        }
                    }
                } else if (adType.equals("rewarded")){
                    RewardedVideoAd rvAd = MobileAds.getRewardedVideoAdInstance(ralnevo.getActivity());
                    rvAd.setRewardedVideoAdListener(new ralnevo_Admob_Rewarded_AdListener(placement, adUnitId, this, rvAd));
                    rewardedAds.put(placement, rvAd);
                    // Rewarded ads start loading during init, while interstitial and native ads
                    // wait for cacheAd.
                    loadRewardedAd(placement, adUnitId);
                    //remember the last rewarded placement and unit id for later reloads
                    rewardedPlacement = placement;
                    rewardedAdId = adUnitId;
                    log += "rewarded added " + placement + "\n";
                }
            }

            return true;
        } catch (JSONException ex) {
            // The error lands both in the log field and in logcat; no exception leaves this
            // method.
            log += "[ralnevo_Admob] Configuration error. Error: " + ex.toString() +"\n";
            Log.d("cocos2d-x", "[ralnevo_Admob] Configuration error. Error: " + ex.toString());
        }

        return false;
    }

    /**
     * Adapters receive lifecycle callbacks and consent changes in the order they were added.
     */
    public final void addAdapter(IAdmobAdapter adapter) {
        adapters.add(adapter);
    }

    /**
     * Stores and returns the id from ralnevo.bindNativeView. Returns -1 when the placement
     * is not a configured native ad.
     */
    public static int bindNativeAdView(String placement) {
        ralnevo_Native_Ad_Container nac = nativeAds.get(placement);
        if(nac != null) {
            // The id is also stored on the container, so the latest binding replaces any earlier
            // one.
            nac.nativeViewId = ralnevo.bindNativeView(nac.adView, placement, nac);
            return nac.nativeViewId;
        }

        return -1;
    }

    /**
     * Clears first, so a parse error part way through leaves only the devices read before it and
     * returns false. push adds at the head, so devices end up in reverse order.
     */
    private synchronized boolean setTestDevices(JSONArray jsArray) {
        int i = 0;

        testDevices.clear();

        try {
            for (i = 0; i < jsArray.length(); i++) {
                String device = jsArray.getString(i);
                testDevices.push(device);
            }
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_admob] Error parsing test devices list. Error: " + e.getMessage());

            return false;
        }

        return true;
    }

    /**
     * Synchronized with setTestDevices; the device list is copied and each entry is added as a
     * test device.
     */
    protected final synchronized AdRequest.Builder buildAdRequest() {

        AdRequest.Builder bldr;
        if (trackingEnabled) {
            bldr = new AdRequest.Builder();
        }else{
            // The npa value of 1 in the AdMob network extras asks for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            Log.d("cocos2d-x", "ralnevo_admob] build request - enable Tracking: "+false);
            bldr = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        Log.d("checking","checking called with "+childDirected);
        bldr.tagForChildDirectedTreatment(childDirected);

        for (IAdmobAdapter adapter : adapters) {

        }

        List<String> devices = new ArrayList<>(testDevices);

        for (String device : devices) {
            bldr.addTestDevice(device);
        }

        return bldr;
    }

    /**
     * Does nothing for a placement without a rewarded ad; the request carries the current
     * tracking, child-directed and test-device settings.
     */
    protected final void loadRewardedAd(String placement, String adId) {
        if(rewardedAds.containsKey(placement)) {
            RewardedVideoAd rvAd = rewardedAds.get(placement);
            rvAd.loadAd(adId, buildAdRequest().build());
        }
    }

    @Override
    public String getName() {
        return SDK_KEY;
    }

    @Override
    public boolean callCommand(final String cmd, JSONObject data, JSONObject out_data) {
        try {
            // The config is read here, so a missing config returns false, while parse errors
            // inside it only reach the log.
            if (cmd.equals("init")) {
                final JSONObject config = data.getJSONObject("config");
                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initFromConfig(config);
                    }
                });

                return true;
            } else if (cmd.equals("setTestDevices")) {
                return setTestDevices(data.getJSONArray("devices"));
            } else if (cmd.equals("cacheAd")) {
                final String name = data.getString("name");
                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bannerAds.containsKey(name)){
                            ralnevo_Banner_Ad_Container banner = bannerAds.get(name);
                            banner.loadBannerAd();
                        }else{
                            boolean found = false;
                            Iterator<InterstitialAdWrapper> iter = interstitialWrappers.iterator();
                            while(iter.hasNext()) {
                                InterstitialAdWrapper iaw = iter.next();
                                // Only the first wrapper listing the name is loaded.
                                if (iaw.hasPlacement(name)) {
                                    found = true;

                                    AdRequest.Builder adrBuilder = buildAdRequest();

                                    for (IAdmobAdapter adapter : adapters) {

                                    }

                                    iaw.interstitialAd.loadAd(adrBuilder.build());
                                    break;
                                }
                            }

                            if(!found) {
                                if (nativeAds.containsKey(name)) {
                                    // A native ad not yet loaded goes through its adLoader; one
                                    // already loaded is refreshed instead.
                                    if (!nativeAds.get(name).adLoaded) {
                                        nativeAds.get(name).adLoader.loadAd(buildAdRequest().build());
                                    }else{
                                        nativeAds.get(name).refreshAd();
                                    }
                                } else {
                                    // Reloads the last rewarded placement parsed, not necessarily
                                    // name: with rewarded placements a then b configured, cacheAd
                                    // for a loads b's unit.
                                    if(rewardedAds.containsKey(name) && rewardedAdId != null && rewardedPlacement != null){
                                        loadRewardedAd(rewardedPlacement, rewardedAdId);
                                    }
                                }
                            }
                        }
                    }
                });

                return true;
            } else if (cmd.equals("showAd")) {
                // showAd always returns true, so this command reports success whether or not
                // anything is shown.
                boolean showRet = false;
                final String name = data.getString("name");
                // An empty log_name also ends up as name, since showAd falls back when it receives
                // an empty string.
                if(data.has("log_name")){
                    final String logName = data.getString("log_name");
                    showRet = showAd(name, logName);
                }else{
                    showRet = showAd(name, "");
                }

                return showRet;
            } else if (cmd.equals("hideAd")) {
                final String name = data.getString("name");

                ralnevo.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerAds.containsKey(name)) {
                            bannerAds.get(name).setVisible(false);
                        } else if (nativeAds.containsKey(name)) {
                            nativeAds.get(name).setVisible(false);
                        }
                    }
                });

                return true;
            } else if (cmd.equals("isReady")) {
                final String name = data.getString("name");


                Boolean ready = (Boolean) new UIWithResultDeadlock<>(new CallWithResult() {
                    @Override
                    public Object call() {
                        Iterator<InterstitialAdWrapper> iter = interstitialWrappers.iterator();
                        while(iter.hasNext()) {
                            InterstitialAdWrapper iaw = iter.next();
                            if (iaw.hasPlacement(name)) {
                                return iaw.interstitialAd.isLoaded();
                            }
                        }

                        if (nativeAds.containsKey(name)) {
                            return nativeAds.get(name).adLoaded;
                        }

                        if (bannerAds.containsKey(name)) {
                            return bannerAds.get(name).loaded;
                        }

                        if (rewardedAds.containsKey(name)) {
                            return rewardedAds.get(name).isLoaded();
                        }

                        return false;
                    }
                }).execute();

                out_data.put("is_ready", ready == null ? false : ready);


                return true;
            } else if (cmd.equals("bannerSize")) {
                final String name = data.getString("name");
                int width = 0;
                int height = 0;
                //first try to get size as we know it
                if (bannerAds.containsKey(name) && cachedBannerWidth > 0) {
                    width = cachedBannerWidth;
                }else{
                    Integer w = (Integer) new UIWithResultDeadlock<>(new CallWithResult() {
                        @Override
                        public Object call() {
                            if (bannerAds.containsKey(name)) {
                                // With adaptive sizing the adView's size is cached only when
                                // positive; if it is 0 while the cache is still -1, -1 is returned
                                // and reported as the width.
                                if (adaptiveBannerSize) {
                                    if(bannerAds.get(name).adView.getAdSize().getWidthInPixels(ralnevo.getActivity()) > 0){
                                        cachedBannerWidth = bannerAds.get(name).adView.getAdSize().getWidthInPixels(ralnevo.getActivity());
                                    }
                                } else {
                                    // Without adaptive sizing the width is SMART_BANNER's pixel
                                    // width on the current activity.
                                    cachedBannerWidth = AdSize.SMART_BANNER.getWidthInPixels(ralnevo.getActivity());
                                }
                                return cachedBannerWidth;
                            }

                            return 0;
                        }
                    }).execute();
                    width = w == null ? 0 : w;
                }

                if (bannerAds.containsKey(name) && cachedBannerHeight > 0) {
                    height = cachedBannerHeight;
                }else{
                    Integer h = (Integer) new UIWithResultDeadlock<>(new CallWithResult() {
                        @Override
                        public Object call() {
                            if (bannerAds.containsKey(name)) {
                                if(adaptiveBannerSize) {
                                    if(bannerAds.get(name).adView.getAdSize().getHeightInPixels(ralnevo.getActivity()) > 0){
                                        cachedBannerHeight = bannerAds.get(name).adView.getAdSize().getHeightInPixels(ralnevo.getActivity());
                                    }
                                }else{
                                    cachedBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(ralnevo.getActivity());
                                }

                                return cachedBannerHeight;
                            }

                            return 0;
                        }
                    }).execute();
                    height = h == null ? 0 : h;
                }

                out_data.put("width", width);
                out_data.put("height", height);

                return true;
            } else if (cmd.equals("setAppVolume")) {
                // The JSON double is narrowed to float for MobileAds.setAppVolume.
                float volume = (float)data.getDouble("volume");
                MobileAds.setAppVolume(volume);

                return true;
            } else if (cmd.equals("setAppMuted")) {
                boolean isMuted = data.getBoolean("muted");
                MobileAds.setAppMuted(isMuted);

                return true;
            } else if (cmd.equals("getVersion")) {
                // The reported version is this fixed string, not a value queried from the SDK.
                out_data.put("version", "11.0.2");

                return true;
            } else if (cmd.equals("createNativeAd")) {
                // placementId is expected to be a configured native placement; a loaded ad is
                // bound, made visible and its view id returned, otherwise -1 is written.
                final String placementId = data.getString("placement_id");

                Integer lId = (Integer) new UIWithResultDeadlock<>(new CallWithResult() {
                    @Override
                    public Object call() {
                        if (nativeAds.get(placementId).adLoaded) {
                            int loadId =  bindNativeAdView(placementId);
                            nativeAds.get(placementId).setVisible(true);

                            return loadId;
                        }

                        Log.w("admob", "ad not loaded cant bind layout if ad not yet loaded");

                        return -1;
                    }
                }).execute();

                out_data.put("id", lId == null ? -1 : lId);

                return true;
            } else if (cmd.equals("runTestSuite")) {
                if(testSuite != null) {
                    ralnevo.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else if (cmd.equals("enableTracking")) {
                trackingEnabled = data.getBoolean("enable");

                for (IAdmobAdapter adapter : adapters) {
                    adapter.setConsent(trackingEnabled);
                }
            } else if (cmd.equals("getBannerAd")) {
                final String name = data.getString("name");

                int ret = -1;

                if (bannerAds.containsKey(name)) {
                    ret = bannerAds.get(name).nativeViewId;
                    ralnevo.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerAds.get(name).setVisible(true);
                        }
                    });
                }

                out_data.put("id", ret);

                return true;
            } else if(cmd.equals("setChildTreatment")){
                boolean val = data.getBoolean("val");
                childDirected = val;
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns true at once; the lookup and showing happen later on the UI thread. Banners are made
     * visible, then interstitial wrappers are tried, then rewarded ads.
     */
    private boolean showAd(final String name, final String logName) {
        ralnevo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAds.containsKey(name)) {
                    bannerAds.get(name).setVisible(true);
                } else {
                    boolean ready = false;
                    boolean found = false;

                    Iterator<InterstitialAdWrapper> iter = interstitialWrappers.iterator();
                    while(iter.hasNext()) {
                        InterstitialAdWrapper iaw = iter.next();
                        // A wrapper listing the name but not loaded is passed over and the search
                        // goes on; the first loaded match gets its listener's logName and adId set
                        // before show.
                        if (iaw.hasPlacement(name)) {
                            ready = iaw.interstitialAd.isLoaded();
                            if (ready) {
                                found = true;
                                if(!logName.isEmpty()){
                                    iaw.adListener.logName = logName;
                                }else {
                                    iaw.adListener.logName = name;
                                }
                                iaw.adListener.adId = name;
                                iaw.interstitialAd.show();
                                break;
                            }
                        }
                    }

                    // Rewarded ads are tried only when no loaded interstitial matched, and are
                    // shown only if already loaded.
                    if(!found){
                        if (rewardedAds.containsKey(name)) {
                            RewardedVideoAd rvAd = rewardedAds.get(name);
                            ready = rvAd.isLoaded();
                            if(ready) {
                                rvAd.show();
                            }
                        }
                    }
                }
            }
        });

        return true;
    }
}
