/*
 * Turns AdMob interstitial callbacks into ralnevo events under ralnevo_Admob.SDK_KEY. Each payload
 * is built from the ad name, the adapter class name captured on load and logName. Unlike the
 * banner listener, it keeps no load flag and never starts a reload. The interstitial passed in is
 * read only for its mediation adapter name.
 */
package org.ralnevo.lib.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards AdMob interstitial callbacks as ralnevo events. Unlike the banner listener, each
 * payload also carries logName, which is empty unless something in the package sets it.
 */
class ralnevo_Admob_Interstitial_AdListener extends AdListener {

    private InterstitialAd interstitialAd;
    String adId;
    String logName = "";
    private String adapterName = "";

    static String interstitialLoadedEvent = "interstitialDidReceiveAd";
    static String interstitialFailedEvent = "interstitialDidFailToReceiveAdWithError";
    static String interstitialDismissedEvent = "interstitialDidDismissScreen";
    static String interstitialPresentedEvent = "interstitialWillPresentScreen";
    static String interstitialLeftAppEvent = "interstitialWillLeaveApplication";

    /**
     * adId is the ad name the events report. interstitialAd must be the ad this listener is set
     * on, or onAdLoaded reports another ad's adapter.
     */
    public ralnevo_Admob_Interstitial_AdListener(String adId, InterstitialAd interstitialAd) {
        super();

        this.adId = adId;
        this.interstitialAd = interstitialAd;
    }

    /**
     * Builds the payload keys ad, ad_source and log_name. A JSON failure prints the stack trace
     * and drops the event.
     */
    private void raiseEvent(String eventName) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", this.adId);
            msg.put("ad_source", this.adapterName);
            msg.put("log_name", this.logName);

            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        raiseEvent(interstitialDismissedEvent);
    }

    /**
     * The failure payload has ad, log_name and the int error code, but no ad_source.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        Log.d("poop", "onAdFailedToLoad errorCode : " + String.valueOf(errorCode));

        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", adId);
            msg.put("log_name", logName);
            msg.put("error", errorCode);
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, interstitialFailedEvent, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        raiseEvent(interstitialLeftAppEvent);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        raiseEvent(interstitialPresentedEvent);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // The adapter name is refreshed on every load, so a later load served through a different
        // adapter is reported with the new name.
        this.adapterName = this.interstitialAd.getMediationAdapterClassName();
        raiseEvent(interstitialLoadedEvent);
    }
}
