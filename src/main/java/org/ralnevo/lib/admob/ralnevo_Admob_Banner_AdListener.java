/*
 * Turns each AdMob banner callback into a ralnevo event raised under ralnevo_Admob.SDK_KEY, with
 * the ad name sent as "ad". Load results also set the owning container's loaded flag. A successful
 * load records the mediation adapter class name, so every later event from this listener reports
 * it as "ad_source".
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards AdMob banner callbacks as ralnevo events under the AdMob SDK key, and keeps the
 * container's loaded flag in step with load results.
 */
class ralnevo_Admob_Banner_AdListener extends AdListener {
    protected final String adSource = "ralnevo_admob";
    private String adapterName = "";
    private String adId;
    private AdView adView;
    ralnevo_Banner_Ad_Container container;

    static String adLoadedEvent = "adViewDidReceiveAd";
    static String adFailedEvent = "adViewDidFailToReceiveAdWithError";
    static String adDismissedEvent = "adViewDidDismissScreen";
    static String adPresentedEvent = "adViewWillPresentScreen";
    static String adLeftAppEvent = "adViewWillLeaveApplication";

    /**
     * adIdParam is the name the events report, not the AdMob unit id. adViewParam must be the view
     * this listener is attached to, since onAdLoaded reads the adapter name from it.
     */
    public ralnevo_Admob_Banner_AdListener(String adIdParam, ralnevo_Banner_Ad_Container adContainer, AdView adViewParam) {
        super();

        this.adId = adIdParam;
        this.container = adContainer;
        this.adView = adViewParam;
    }

    /**
     * If building the payload throws a JSONException, the event is not raised and only the stack
     * trace is printed.
     */
    private void raiseEvent(String eventName) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", adId);
            msg.put("ad_source", adapterName);
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        raiseEvent(adDismissedEvent);
    }

    /**
     * The failure payload carries the numeric error code instead of ad_source. Clearing loaded
     * makes the container report that it holds no ad.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        this.container.loaded = false;

        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", adId);
            msg.put("error", errorCode);
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, adFailedEvent, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        raiseEvent(adLeftAppEvent);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        raiseEvent(adPresentedEvent);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        this.container.loaded = true;

        // Read only after a load, so events raised before the first load carry an empty ad_source.
        this.adapterName = this.adView.getMediationAdapterClassName();
        raiseEvent(adLoadedEvent);
    }
}
