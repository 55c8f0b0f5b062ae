// Stand-in for the IronSource SDK (ad services are not rebuilt here). Each ad unit is initialised
// with an app key: rewarded video then becomes available and the offerwall too; interstitials and
// banners load only once their unit is initialised. Showing plays the ad's callbacks, posted to
// the main looper as the real SDK calls back on the main thread (with no listener set, it tells
// nobody); a rewarded video is available again once it closes. State and lifecycle calls are
// logged under "IronSourceStandIn".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final String TAG = "IronSourceStandIn";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> initialized = EnumSet.noneOf(AD_UNIT.class);
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static boolean offerwallAvailable;
    private static int totalCredits;

    /**
     * The activity is ignored, the app key is only logged, and each unit passed counts as
     * initialised at once, unlike IronSource, which gets the key's setup from its servers first.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            Log.i(TAG, "init " + unit + " appKey=" + appKey);
            initialized.add(unit);
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                main.post(() -> setRewardedVideoAvailable(true));
            } else if (unit == AD_UNIT.OFFERWALL) {
                main.post(() -> {
                    offerwallAvailable = true;
                    if (offerwallListener != null) offerwallListener.onOfferwallAvailable(true);
                });
            }
        }
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            if (initialized.contains(AD_UNIT.INTERSTITIAL)) {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (interstitialListener == null) return;
        if (!interstitialReady) {
            main.post(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509)));
            return;
        }
        interstitialReady = false;
        main.post(() -> interstitialListener.onInterstitialAdOpened());
        main.post(() -> interstitialListener.onInterstitialAdShowSucceeded());
        main.post(() -> interstitialListener.onInterstitialAdClosed());
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo("DefaultRewardedVideo");
    }

    public static void showRewardedVideo(String placementName) {
        final RewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) return;
        if (!rewardedVideoAvailable) {
            main.post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(509)));
            return;
        }
        Log.i(TAG, "showRewardedVideo " + placementName);
        rewardedVideoAvailable = false;
        main.post(listener::onRewardedVideoAdOpened);
        main.post(listener::onRewardedVideoAdStarted);
        main.post(listener::onRewardedVideoAdEnded);
        // Each show rewards one fixed "Virtual Item" whatever the placement name, unlike
        // IronSource, where the reward comes from the placement's setup.
        main.post(() -> listener.onRewardedVideoAdRewarded(new Placement("Virtual Item", 1)));
        main.post(listener::onRewardedVideoAdClosed);
        main.post(() -> setRewardedVideoAvailable(true));
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall() {
        final OfferwallListener listener = offerwallListener;
        if (listener == null) return;
        if (!offerwallAvailable) {
            main.post(() -> listener.onOfferwallShowFailed(new IronSourceError(509)));
            return;
        }
        main.post(listener::onOfferwallOpened);
        main.post(() -> {
            // Each show credits a fixed 10, and the total is kept only in memory, so it starts
            // again at zero in a new process, unlike IronSource, whose offerwall credits come from
            // its servers.
            totalCredits += 10;
            listener.onOfferwallAdCredited(10, totalCredits, false);
        });
        main.post(listener::onOfferwallClosed);
    }

    /**
     * The size is ignored here, unlike IronSource, whose banner takes the given size.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        main.post(() -> {
            if (initialized.contains(AD_UNIT.BANNER)) {
                banner.showAd();
                banner.getBannerListener().onBannerAdLoaded();
            } else {
                banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(508));
            }
        });
    }

    /**
     * Consent is only logged, and no ad network is told, as IronSource would tell them.
     */
    public static void setConsent(boolean consent) {
        Log.i(TAG, "consent=" + consent);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "userId=" + userId);
    }

    /** The device's advertising id, or "" where it can't be read (such as on the main thread). */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "trackNetworkState=" + track);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }
}
