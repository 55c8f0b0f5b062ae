/*
 * Turns native ad callbacks from the container's AdLoader into ralnevo events under
 * ralnevo_Admob.SDK_KEY. The adapter name comes from the container's current nativeAd. A click
 * that leaves the app reports the event and then calls container.refreshAd, which hides the view
 * and requests the next ad.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.AdListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards native ad callbacks as ralnevo events, and asks the container for a new ad after a
 * click leaves the app.
 */
class ralnevo_Admob_Native_AdListener extends AdListener {
    private String adId;
    /**
     * Unlike the other listeners, this has no empty-string default, so it stays null until a load
     * supplies a name.
     */
    private String adapterName;
    private ralnevo_Native_Ad_Container container;

    static String nativeLoadedEvent = "nativeDidReceiveAd";
    static String nativeFailedEvent = "nativeDidFailToReceiveAdWithError";
    static String nativeDismissedEvent = "nativDidDismissScreen";
    static String nativePresentedEvent = "nativeWillPresentScreen";
    static String nativeLeftAppEvent = "nativeWillLeaveApplication";

    public ralnevo_Admob_Native_AdListener(String adId,
                                   ralnevo_Native_Ad_Container container) {
        super();

        this.adId = adId;
        this.container = container;
    }

    private void raiseEvent(String eventName) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", this.adId);
            msg.put("ad_source", this.adapterName);

            ralnevo.raiseRalneVoEvent( ralnevo_Admob.SDK_KEY, eventName, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        raiseEvent(nativeDismissedEvent);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", this.adId);
            msg.put("error", errorCode);
            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, nativeFailedEvent, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();

        // The event is raised first. refreshAd then does nothing if the container has no inflated
        // view yet, so an early click only raises the event.
        raiseEvent(nativeLeftAppEvent);

        container.refreshAd();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        raiseEvent(nativePresentedEvent);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // Both checks guard the call. nativeAd is unset until the container's load callback has
        // stored it. A null adapter name leaves the previous name in place.
        if( this.container.nativeAd != null && this.container.nativeAd.getMediationAdapterClassName() != null ) {
            this.adapterName = this.container.nativeAd.getMediationAdapterClassName().toString();
        }

        raiseEvent(nativeLoadedEvent);
    }
}
