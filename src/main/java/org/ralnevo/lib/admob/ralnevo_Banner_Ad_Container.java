/*
 * Creates an AdMob banner view for one named ad and places it in a full-screen FrameLayout over
 * the activity content. It also registers the banner with ralnevo as a native view, so the core
 * can drive its frame, visibility and size through the listener interface. The constructor does
 * all setup, including choosing an adaptive or smart banner size and computing the reported size.
 * loadBannerAd must be called separately to request an ad, and the banner listener sets loaded
 * when the result arrives.
 */
package org.ralnevo.lib.admob;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Banner_Ad_Container implements IRalnevoNativeViewListener {
    public AdView adView;
    private String adUnitId;
    private String adName;
    ralnevo_Admob admob;
    /**
     * Banner size in pixels, returned by getHeight and getWidth. It is set during construction,
     * either directly or as a side effect of createAdaptiveSize.
     */
    Size size;
    private boolean adaptive;
    /**
     * Holds the id returned by ralnevo.bindNativeView; it is -1 only until the constructor binds
     * the view.
     */
    int nativeViewId = -1;
    public boolean loaded = false;

    ralnevo_Banner_Ad_Container(String adUnitId, String adName, boolean adaptive,
                                 ralnevo_Admob admob) {
        this.adUnitId = adUnitId;
        this.adName = adName;
        this.admob = admob;
        this.adaptive = adaptive;
        this.adView = new AdView(ralnevo.getActivity());

        if (this.adaptive) {
            this.adView.setAdSize(createAdaptiveSize());
        } else {
            this.adView.setAdSize(AdSize.SMART_BANNER);
        }

        this.adView.setAdUnitId(this.adUnitId);
        this.adView.setBackgroundColor(Color.BLACK);
        this.adView.setBackgroundColor(Color.TRANSPARENT);
        // The listener gets this container so it can update loaded, and the same adView so it can
        // read the adapter name on load.
        this.adView.setAdListener(new ralnevo_Admob_Banner_AdListener(this.adName, this, this.adView));

        FrameLayout mainView = new FrameLayout(ralnevo.getActivity());

        // The banner starts centered in its full-screen wrapper. setFrame later replaces these
        // params with top-left margins.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.CENTER;
        mainView.addView(this.adView, adParams);

        ralnevo.getActivity().addContentView(mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.nativeViewId = ralnevo.bindNativeView(this.adView, this.adName, this);

        if(this.adView != null) {
            if (!this.adaptive) {
                int height = AdSize.SMART_BANNER.getHeightInPixels(ralnevo.getActivity());
                int width = AdSize.SMART_BANNER.getWidthInPixels(ralnevo.getActivity());
                this.size = new Size(height, width);
            } else {
                // recomputes the size for the adaptive banner
                createAdaptiveSize();
            }
        }
    }

    private AdSize createAdaptiveSize() {
        Display display = ralnevo.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;

        // Adaptive sizes take the width in dp: a 1080 px wide display at density 3.0 gives adWidth
        // 360. The stored Size uses that banner's height in pixels and the full display width in
        // pixels.
        int adWidth = (int) (widthPixels / outMetrics.density);

        this.size = new Size(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ralnevo.getActivity(), adWidth).getHeightInPixels(ralnevo.getActivity()), widthPixels);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ralnevo.getActivity(), adWidth);
    }

    /**
     * Builds the request from ralnevo_Admob's shared builder. The return is always true and says
     * nothing of the load result, which reaches loaded through the listener.
     */
    protected final boolean loadBannerAd() {
        AdRequest adRequest = this.admob.buildAdRequest().build();
        this.adView.loadAd(adRequest);
        return true;
    }

    @Override
    public final void setFrame(float startX, float startY, float width, float height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int)startX;
        layoutParams.topMargin = (int)startY;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.adView.setLayoutParams(layoutParams);
    }

    @Override
    public final float getHeight() {
        return this.size.getHeight();
    }

    @Override
    public final float getWidth() {
        return this.size.getWidth();
    }

    @Override
    public final void setVisible(boolean isVisible) {
        // GONE takes the banner out of layout rather than only hiding it, and the view is disabled
        // while it is hidden.
        if (this.adView != null) {
            if (isVisible) {
                this.adView.setEnabled(true);
                this.adView.setVisibility(View.VISIBLE);
            } else {
                this.adView.setEnabled(false);
                this.adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void setAlpha(float value) {
        // Opacity is not applied to banners.
    }

    @Override
    public final void remove() {

    }
}
