/*
 * Implements the rewarded video listener and turns each callback into a ralnevo event under
 * ralnevo_Admob.SDK_KEY. Most events carry the ad name and the adapter name captured on load. The
 * reward and failure events carry their own payloads instead. Closing an ad immediately asks the
 * shared ralnevo_Admob to load the next one with the stored name and unit id, so the admob
 * reference must be non-null for as long as ads can close.
 */
package org.ralnevo.lib.admob;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards rewarded video callbacks as ralnevo events, and starts loading the next ad with the
 * same name and unit whenever one is closed.
 */
class ralnevo_Admob_Rewarded_AdListener implements RewardedVideoAdListener {
    private String adId;
    private String adUnitId;
    /**
     * Empty until the first load, so events raised earlier carry an empty ad_source.
     */
    private String adapterName = "";

    private ralnevo_Admob admob = null; /* Admob container */
    private RewardedVideoAd rewardedVideoAd;

    static String rewardStartedEvent = "onRewardedVideoAdStarted";
    static String rewardEndedEvent = "onRewardedVideoAdEnded";
    static String rewardLoadedEvent = "onRewardedVideoAdLoaded";
    static String rewardedEvent = "onRewardedVideoAdRewarded";

    static String rewardClickedEvent = "onRewardedVideoAdClicked";
    static String rewardOpenedEvent = "onRewardedVideoAdOpened";
    static String rewardClosedEvent = "onRewardedVideoAdClosed";
    static String rewardShowFailedEvent = "onRewardedVideoAdShowFailed";

    public ralnevo_Admob_Rewarded_AdListener(String adId,
                                 String adUnitId, ralnevo_Admob admob, RewardedVideoAd ad) {
        super();

        this.adId = adId;
        this.adUnitId = adUnitId;
        this.admob = admob;
        this.rewardedVideoAd = ad;
    }

    private void raiseEvent(String eventName) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("ad", this.adId);
            msg.put("ad_source", this.adapterName);

            ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, eventName, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the application is reported under the clicked event name.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        raiseEvent(rewardClickedEvent);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        raiseEvent(rewardOpenedEvent);
    }

    /**
     * The close is reported before loadRewardedAd starts the next request for the same adId and
     * adUnitId, so receivers see the close before any new load events.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        raiseEvent(rewardClosedEvent);
        this.admob.loadRewardedAd(this.adId, this.adUnitId);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        this.adapterName = this.rewardedVideoAd.getMediationAdapterClassName();
        raiseEvent(rewardLoadedEvent);
    }

    @Override
    public void onRewardedVideoStarted() {
        raiseEvent(rewardStartedEvent);
    }

    @Override
    public void onRewardedVideoCompleted() {
        raiseEvent(rewardEndedEvent);
    }

    /**
     * The payload holds only reward_name (the item's type) and reward_amount, with no ad name.
     * After a JSON error the event is still raised, carrying whatever keys were set.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        JSONObject msg = new JSONObject();
        String reward_name = rewardItem.getType();
        int reward_amount = rewardItem.getAmount();

        try {
            msg.put("reward_name", reward_name);
            msg.put("reward_amount", reward_amount);
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_admob] Failed parsing JSON in onRewardedVideoAdRewarded.  Error: " + e.getMessage());
            e.printStackTrace();
        }

        ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, rewardedEvent, msg);
    }

    /**
     * A load failure is raised as rewardShowFailedEvent, with the code sent as a string (3 becomes
     * "3"). No ad name is included. As in onRewarded, the event is raised even after a JSON error.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        JSONObject msg = new JSONObject();

        try {
            msg.put("error", String.valueOf(errorCode));
        } catch (JSONException e) {
            Log.e("cocos2d-x", "[ralnevo_admob] Failed parsing JSON in " +
                    "onRewardedVideoShowFail.  Error: " + e.getMessage());
            e.printStackTrace();
        }

        ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, rewardShowFailedEvent, msg);
    }
}
