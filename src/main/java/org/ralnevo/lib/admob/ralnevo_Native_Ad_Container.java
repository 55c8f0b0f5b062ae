/*
 * Loads one unified native ad for a named placement and shows it in a layout chosen from the frame
 * ralnevo gives it. The AdLoader built in the constructor stores each loaded ad. The first
 * setFrame picks a layout type from the frame's shape and inflates the matching layout if an ad is
 * present. The view is added to the activity once an ad has loaded. refreshAd destroys the current
 * ad and requests a new one, and the load callback then rebinds the assets into the same view. The
 * native listener reads nativeAd and calls refreshAd.
 */
package org.ralnevo.lib.admob;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Native_Ad_Container implements IRalnevoNativeViewListener {
    private String adId;
    private String adUnitId;
    AdLoader adLoader;
    UnifiedNativeAdView adView;
    UnifiedNativeAd nativeAd;
    private int heightDp;
    private int widthDp;
    /**
     * Set by each load and cleared by refreshAd; setFrame adds the view to the activity only while
     * it is true. loadTime records the last load in milliseconds.
     */
    boolean adLoaded;
    long loadTime;
    /**
     * Used to find this placement's entry in ralnevo.nativeViewMap when the view is first
     * inflated, so it must be set before then.
     */
    int nativeViewId;

    private boolean inflated;
    private boolean addedToActivity;
    private boolean refreshPending;
    private FrameLayout.LayoutParams layoutParams;
    // 1 = banner, 2 = rect, 3 = small rect, 4 = interstitial
    private int layoutType;
    private int heightPixels;
    private int widthPixels;

    public ralnevo_Native_Ad_Container(String adUnitId, String adName) {
        this.adId = adName;
        this.adUnitId = adUnitId;

        adLoader = new AdLoader.Builder(ralnevo.getActivity(), this.adUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
                adLoaded = true;
                loadTime = System.currentTimeMillis();

                // refreshPending is set only by refreshAd, so this inflates only on reloads. On a
                // first load the view waits for the next setFrame call.
                if (refreshPending) {
                    inflateAdView();
                    refreshPending = false;
                }
            }
        }).withAdListener(new ralnevo_Admob_Native_AdListener(this.adId, this))
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(3).build()).build();

        inflated = false;
        addedToActivity =false;
        refreshPending = false;
    }

    /**
     * Precondition: layoutType has already been chosen by setFrame, since the layout file is
     * picked from it. On a reload the existing view is kept and only its assets are rebound.
     */
    private void inflateAdView() {
        if (nativeAd == null) {
            Log.e("cocos2d-x", "[ralnevo_Admob] the ad view had not been created or failed to create");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) ralnevo.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (adView == null) {
            if (layoutType == 1)
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_unified_banner, null);
            else if (layoutType == 3)
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_unified_small_rect, null);
            else if (layoutType == 2)
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_unified_rect, null);
            else if (layoutType == 4)
                adView = (UnifiedNativeAdView) inflater.inflate(R.layout.native_unified_interstitial, null);
            // createNativeAd bound this placement before its view existed: hand the view on.
            ralnevo.nativeViewMap.get(nativeViewId).view = adView;
        } else {
            Log.w("admob", "unifiedNativeAdView already inflated, not inflating again");
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.title));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(this.nativeAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(this.nativeAd.getCallToAction());

        // Assets per layout: headline and call to action in all types; icon in all but the rect
        // (2); body in banner and interstitial; media in rect and interstitial.
        if (layoutType != 2) {
            adView.setIconView(adView.findViewById(R.id.icon));
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon() == null ? null : nativeAd.getIcon().getDrawable());
        }

        if (layoutType == 1 || layoutType == 4) {
            adView.setBodyView(adView.findViewById(R.id.msg));
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (layoutType == 2 || layoutType == 4) {
            MediaView mediaView = adView.findViewById(R.id.mediaView);
            adView.setMediaView(mediaView);
        }

        adView.setNativeAd(nativeAd);

        // Make sure the view is now visible.
        adView.setVisibility(View.VISIBLE);

        // Stops setFrame from inflating again. refreshAd leaves this set, so reloads depend on
        // refreshPending instead.
        inflated = true;
    }

    /**
     * Without an inflated view, nothing is reloaded. Otherwise the view stays hidden until the
     * load callback rebinds it and makes it visible again.
     */
    public final void refreshAd() {
        View placeholder = getAdView();
        if (placeholder != null) {
            adLoaded = false;
            refreshPending = true; // re-inflate once the next ad has loaded

            placeholder.setVisibility(View.GONE);

            // For video ads, the media view is detached and the ad is bound again without it
            // before the ad is destroyed.
            if (nativeAd != null && nativeAd.getVideoController().hasVideoContent()) {
                adView.setMediaView(null);
                adView.setNativeAd(nativeAd);
            }

            nativeAd.destroy();

            // The reload uses a plain request, not ralnevo_Admob's buildAdRequest.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            this.adLoader.loadAd(adRequestBuilder.build());
        }
    }

    private View getAdView() {
        if (adView != null) {
            return adView;
        } else {
            Log.w("admob", "no valid view returned");
        }

        return null;
    }

    @Override
    public final void setFrame(float startX, float startY, float width, float height) {
        // The pixel size is taken from every call. The dp size, and so the layout type, is fixed
        // by the first call whose value converts to at least 1 dp.
        heightPixels = (int) height;
        widthPixels = (int) width;
        boolean updateSize = false;

        if (this.heightDp == 0) {
            heightDp = (int) pixelsToDp(height);
            updateSize = true;
        }

        if (this.widthDp == 0) {
            widthDp = (int) pixelsToDp(width);
            updateSize = true;
        }

        if (updateSize) {
            // Worked examples: 320x50 dp gives 6.4, a banner. 300x250 gives 1.2, and since 250 is
            // not above 250 it becomes rect (2). 320x480 gives about 0.67 and becomes interstitial
            // (4). A ratio of exactly 4.0 matches no range branch and also ends as a banner.
            float ar = (float)widthDp/heightDp;
            if (ar > 4.0f) {
                layoutType = 1;
            }
            else if (ar < 0.25 && layoutType != 0) {
                // tall frames keep the current layout type; a first one takes the banner below
            }
            else if (ar < 4.0f && ar >= 0.25f) {
                if (widthDp > 150 && heightDp > 250) {
                    layoutType = 4;
                }
                else if (widthDp > 130 && heightDp > 130) {
                    layoutType = 2;
                }
                else {
                    layoutType = 3;
                }
            }
            else {
                layoutType = 1;
            }
        }

        // inflate view resources on first call to setFrame rather than on ad load so the actual width is known
        if (!inflated && nativeAd != null) inflateAdView();

        if (layoutParams == null)
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = (int)startX;
        layoutParams.topMargin = (int)startY;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.width = widthPixels;
        layoutParams.height = heightPixels;

        View adView = getAdView();
        if(adView != null) adView.setLayoutParams(layoutParams);

        // The view is added only once, after an ad has loaded and a view exists. remove clears
        // addedToActivity, so a later frame adds the view back.
        if (!addedToActivity && adLoaded && this.adView != null) {
            ralnevo.getActivity().addContentView(this.adView, layoutParams);
            addedToActivity = true;
        }
    }

    @Override
    public final float getHeight() {
        return 0.0f;
    }

    @Override
    public final float getWidth() {
        return 0.0f;
    }

    @Override
    public final void setVisible(boolean isVisible) {
        if (this.getAdView() != null) {
            if (isVisible)
                getAdView().setVisibility(View.VISIBLE);
            else
                getAdView().setVisibility(View.GONE);
        }
    }

    @Override
    public final void remove() {
        // Detachment is posted to the UI thread. addedToActivity is reset only if the view
        // actually had a parent.
        final View view = getAdView();
        if (view != null) {
            ralnevo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        addedToActivity = false;
                    }
                }
            });
        }
    }

    /**
     * Converts pixels to dp by dividing by densityDpi over 160: at 480 dpi, a 960 px width is 320
     * dp.
     */
    private static float pixelsToDp(float px) {
        Resources resources = ralnevo.getActivity().getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    @Override
    public final void setAlpha(float alpha) {
        View view = getAdView();
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
