// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// A native ad of the test network: a headline, body, call to action and a plain blue icon. A
// click on its call to action opens the ad and leaves the app.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private boolean destroyed;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A test ad of unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public Image getIcon() {
        return new Image();
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public String getMediationAdapterClassName() {
        return AdRequest.ADAPTER;
    }

    public void destroy() {
        destroyed = true;
    }

    void click() {
        if (destroyed) return;
        adListener.onAdOpened();
        adListener.onAdLeftApplication();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(0xFF1565C0);
        }
    }

    public static class VideoController {
        public boolean hasVideoContent() {
            return false;
        }
    }
}
