// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// A loaded banner shows as a plain amber block of its ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.load("banner", adUnitId, request, () -> {
            loaded = true;
            setMinimumWidth(adSize.getWidthInPixels(getContext()));
            setMinimumHeight(adSize.getHeightInPixels(getContext()));
            setBackgroundColor(0xFFFFB300);
            requestLayout();
            adListener.onAdLoaded();
        }, adListener::onAdFailedToLoad);
    }

    public void destroy() {
        loaded = false;
        removeAllViews();
    }

    public String getMediationAdapterClassName() {
        return loaded ? AdRequest.ADAPTER : null;
    }
}
