// Stand-in for the IronSource SDK (ad services are not rebuilt here): see IronSource.
// SMART is 320x50 dp on a phone and 728x90 dp on a tablet (over 720 dp high).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();

    private ISBannerSize() {
    }
}
