// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// It keeps the app id and the app's volume settings, and logs them.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String appId;
    private static float appVolume = 1f;
    private static boolean appMuted;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
        Log.i(AdRequest.TAG, "initialize appId=" + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
        Log.i(AdRequest.TAG, "appVolume=" + appVolume);
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
        Log.i(AdRequest.TAG, "appMuted=" + appMuted);
    }

}
