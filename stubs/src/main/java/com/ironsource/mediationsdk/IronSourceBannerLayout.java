// Stand-in for the IronSource SDK (ad services are not rebuilt here): see IronSource.
// A loaded banner shows as a plain teal block of the SMART size.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }

    void showAd() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean tablet = metrics.heightPixels / metrics.density > 720;
        setMinimumWidth(Math.round((tablet ? 728 : 320) * metrics.density));
        setMinimumHeight(Math.round((tablet ? 90 : 50) * metrics.density));
        setBackgroundColor(0xFF00897B);
        requestLayout();
    }
}
