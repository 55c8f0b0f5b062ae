/*
 * Wraps an IronSource banner so the engine can treat it as a native view. The constructor creates
 * a SMART banner and places it inside a full-screen FrameLayout added over the activity content.
 * It then attaches a listener, binds the banner as a native view to get an id, and starts loading.
 * setFrame later moves the banner by margins, setVisible toggles it, and the width and height
 * getters report the Size given at construction rather than a measured size.
 */
package org.ralnevo.lib.supersonic;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.ralnevo.lib.core.IRalnevoNativeViewListener;
import org.ralnevo.lib.core.Size;
import org.ralnevo.lib.core.ralnevo;

class ralnevo_Banner_Ad_Container implements IRalnevoNativeViewListener {

    /**
     * Stays -1 until bindNativeView returns; the plugin hands this id out through its
     * "getBannerAd" command.
     */
    int nativeViewId = -1;
    ralnevo_Supersonic supersonic;
    Size size;

    IronSourceBannerLayout bannerLayout;

    ralnevo_Banner_Ad_Container(ralnevo_Supersonic supersonic, Size size) {
        this.supersonic = supersonic;
        this.size = size;
        bannerLayout = IronSource.createBanner(ralnevo.getActivity(), ISBannerSize.SMART);
        FrameLayout layout = new FrameLayout(ralnevo.getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centred until the first setFrame call replaces these layout params.
        layoutParams.gravity = Gravity.CENTER;
        layout.addView(bannerLayout, layoutParams);

        // The wrapper spans the content view, so the banner's margins count from its top-left.
        ralnevo.getActivity().addContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                ,FrameLayout.LayoutParams.MATCH_PARENT));

        bannerLayout.setBannerListener(new ralnevo_Supersonic_Banner_Listener("banner"));
        // The id returned here is what the engine uses to address this container's setFrame and
        // setVisible calls.
        this.nativeViewId = ralnevo.bindNativeView(bannerLayout, "banner", this);
        IronSource.loadBanner(bannerLayout);
    }

    public final void setWidth(float width) {

    }

    @Override
    public final void setFrame(float x, float y, float width, float height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.WRAP_CONTENT);
        // The float-to-int casts drop fractions, so x = 10.7 gives a 10 px margin.
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        // LEFT|TOP replaces the initial CENTER so the margins are measured from the wrapper's
        // corner; the width and height arguments are not applied, and the banner keeps
        // WRAP_CONTENT.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public final void remove() {

    }

    @Override
    public final void setAlpha(float alpha) {
        // Opacity is not applied to IronSource banners.
    }

    @Override
    public final void setVisible(boolean visible) {
        // Does nothing if the banner layout is null.
        if (bannerLayout != null) {
            if (visible) {
                bannerLayout.setEnabled(true);
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setEnabled(false);
                // GONE takes the banner out of layout entirely, and disabling it goes along with
                // that.
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final float getHeight() {
        // Reports the configured size, so the value is known before the banner has loaded.
        return size.getHeight();
    }

    @Override
    public final float getWidth() {
        return size.getWidth();
    }
}
