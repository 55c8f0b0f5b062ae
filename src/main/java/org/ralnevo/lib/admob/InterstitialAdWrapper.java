/*
 * Ties one interstitial ad unit to every placement name that uses it, so placements sharing a unit
 * id reuse one InterstitialAd. The constructor creates the ad on the activity, sets its unit id
 * and attaches a listener built for the first placement. Later placements are appended with
 * addPlacement and matched by hasPlacement.
 */
package org.ralnevo.lib.admob;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.ralnevo.lib.core.ralnevo;

class InterstitialAdWrapper {
    protected InterstitialAd interstitialAd;
    protected ralnevo_Admob_Interstitial_AdListener adListener;
    protected String adUnitId;
    protected ArrayList<String> placements = new ArrayList<>();

    protected final void addPlacement(String placement){
        placements.add(placement);
    }

    protected InterstitialAdWrapper(String adUnitId_, String placement) {
        adUnitId = adUnitId_;
        placements.add(placement);
        interstitialAd = new InterstitialAd(ralnevo.getActivity());

        interstitialAd.setAdUnitId(adUnitId_);
        // The listener gets only the first placement; showAd later overwrites its logName and adId
        // with the placement actually being shown.
        adListener = new ralnevo_Admob_Interstitial_AdListener(placement, interstitialAd);
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Linear scan using equals on the argument, so a null placement throws NullPointerException.
     */
    protected final boolean hasPlacement(String placement){
        for(String ad : placements ){
            if(placement.equals(ad)){
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString(){
        return placements.toString();
    }
}
