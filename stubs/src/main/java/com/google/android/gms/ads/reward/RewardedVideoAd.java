// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// show() plays the loaded video: opened, started, completed, rewarded (10 coins), closed.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = false;
        AdRequest.load("rewarded", adUnitId, request, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, listener::onRewardedVideoAdFailedToLoad);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Every show() runs all callbacks and always rewards, unlike the real SDK, where a video
     * closed before it finishes gives no reward.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onRewardedVideoAdOpened);
        main.post(listener::onRewardedVideoStarted);
        main.post(listener::onRewardedVideoCompleted);
        main.post(() -> listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 10;
            }
        }));
        main.post(listener::onRewardedVideoAdClosed);
    }

    public String getMediationAdapterClassName() {
        return AdRequest.ADAPTER;
    }
}
