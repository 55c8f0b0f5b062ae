/*
 * Exercises the admob plugin through Game.call commands built from one placement config, reading
 * the events it raises from ShadowRalnevoEngine and its requests and SDK calls from Game.logs.
 * Before each test the static expirationCheckStarted flag is reset by reflection, because a native
 * placement starts the expiration loop only while that flag is false. The tests cover loading,
 * showing and sizing each ad type, placing native views through ralnevo's view ids, request
 * settings and consent, failed loads and unknown names, and the plugin's forwarding of pause and
 * resume to its IronSource adapter.
 */
package org.ralnevo.lib.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    /**
     * level_end and pause share unit ca-inter, feed and tile are two native units, and broken has
     * an empty id for failure cases.
     */
    private static final String PLACEMENTS = "\"placements\":{"
            + "\"top\":{\"type\":\"banner\",\"id\":\"ca-banner\"},"
            + "\"level_end\":{\"type\":\"interstitial\",\"id\":\"ca-inter\"},"
            + "\"pause\":{\"type\":\"interstitial\",\"id\":\"ca-inter\"},"
            + "\"feed\":{\"type\":\"native\",\"id\":\"ca-native\"},"
            + "\"tile\":{\"type\":\"native\",\"id\":\"ca-native-2\"},"
            + "\"bonus\":{\"type\":\"rewarded\",\"id\":\"ca-rewarded\"},"
            + "\"broken\":{\"type\":\"banner\",\"id\":\"\"}}";
    /**
     * Wraps the placements with the app id that init passes to the SDK.
     */
    private static final String INIT = "{\"config\":{\"appid\":\"ca-app-pub-1~2\"," + PLACEMENTS + "}}";

    private AppActivity activity;
    private ralnevo_Admob admob;

    @Before
    public void startGame() throws Exception {
        // A new process: the expiration loop is started by the first native placement again.
        Field started = ralnevo_Admob.class.getDeclaredField("expirationCheckStarted");
        // The field is static, so it is set with a null instance after lifting its access check.
        started.setAccessible(true);
        started.set(null, false);
        activity = Game.start();
        // The same admob instance that AppActivity registered, fetched by its plugin name.
        admob = (ralnevo_Admob) Game.plugin("admob");
    }

    private void init(String params) throws Exception {
        Game.call("admob", "init", params);
    }

    private static JSONObject last(String event) {
        return ShadowRalnevoEngine.last("admob", event);
    }

    private static int count(String event) {
        return ShadowRalnevoEngine.count("admob", event);
    }

    private static boolean ready(String name) throws Exception {
        // isReady is queried off the main thread through Game.callOffMain.
        return Game.callOffMain("admob", "isReady", "{\"name\":\"" + name + "\"}").getBoolean("is_ready");
    }

    /**
     * Scans the logs from the end and returns the latest line starting with "load ", or null if
     * none was logged.
     */
    private static String lastRequest() {
        List<String> logs = Game.logs("AdMobStandIn");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).startsWith("load ")) return logs.get(i);
        }
        return null;
    }

    @Test
    public void initPutsEachPlacementInItsCollection() throws Exception {
        init(INIT);
        assertTrue(Game.logs("AdMobStandIn").contains("initialize appId=ca-app-pub-1~2"));
        assertTrue(admob.bannerAds.containsKey("top"));
        // Interstitial placements on one unit share a wrapper, so two placements give a queue of
        // 1.
        assertEquals(1, admob.interstitialWrappers.size());
        InterstitialAdWrapper shared = admob.interstitialWrappers.peek();
        assertTrue(shared.hasPlacement("level_end") && shared.hasPlacement("pause"));
        assertTrue(ralnevo_Admob.nativeAds.containsKey("feed"));
        assertTrue(ralnevo_Admob.rewardedAds.containsKey("bonus"));
    }

    @Test
    public void bannerLoadsShowsHidesAndHasASize() throws Exception {
        init(INIT);
        Game.call("admob", "cacheAd", "{\"name\":\"top\"}");
        JSONObject loaded = last("adViewDidReceiveAd");
        assertEquals("top", loaded.getString("ad"));
        // ad_source names the mediation adapter class that served the ad.
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", loaded.getString("ad_source"));
        assertTrue(ready("top"));

        int id = Game.call("admob", "getBannerAd", "{\"name\":\"top\"}").getInt("id");
        ralnevo_Banner_Ad_Container banner = admob.bannerAds.get("top");
        // getBannerAd returns the id the container was bound under as a native view.
        assertEquals(banner.nativeViewId, id);
        assertEquals(View.VISIBLE, banner.adView.getVisibility());
        Game.call("admob", "hideAd", "{\"name\":\"top\"}");
        assertEquals(View.GONE, banner.adView.getVisibility());

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        JSONObject size = Game.callOffMain("admob", "bannerSize", "{\"name\":\"top\"}");
        assertEquals(metrics.widthPixels, size.getInt("width"));
        // A standard banner spans the screen width and is 50 dp tall, so at density 2 it is 100
        // px.
        assertEquals(Math.round(50 * metrics.density), size.getInt("height"));
    }

    @Test
    public void aBannerShowsWhereItsRectPutsIt() throws Exception {
        init(INIT);
        int id = Game.call("admob", "getBannerAd", "{\"name\":\"top\"}").getInt("id");
        // The rect is relative to the GL surface, so the banner lands at the surface's screen
        // location plus 24 and 300.
        Game.setRect(id, 24, 300, 320, 50);
        int[] game = new int[2];
        int[] banner = new int[2];
        activity.getGLSurfaceView().getLocationOnScreen(game);
        admob.bannerAds.get("top").adView.getLocationOnScreen(banner);
        assertEquals(game[0] + 24, banner[0]);
        assertEquals(game[1] + 300, banner[1]);
    }

    @Test
    public void adaptiveBannerSizeComesFromItsAdSize() throws Exception {
        // With adaptive_banner_size on, the banner gets an adaptive AdSize in place of
        // SMART_BANNER, and bannerSize reports that size's pixels.
        init("{\"config\":{\"appid\":\"ca-app-pub-1~2\",\"adaptive_banner_size\":true," + PLACEMENTS + "}}");
        AdSize adaptive = admob.bannerAds.get("top").adView.getAdSize();
        assertTrue(adaptive != AdSize.SMART_BANNER);
        JSONObject size = Game.callOffMain("admob", "bannerSize", "{\"name\":\"top\"}");
        assertEquals(adaptive.getWidthInPixels(activity), size.getInt("width"));
        assertEquals(adaptive.getHeightInPixels(activity), size.getInt("height"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getInt("width"));
    }

    @Test
    public void interstitialPlacementsShareTheirUnit() throws Exception {
        init(INIT);
        Game.call("admob", "cacheAd", "{\"name\":\"level_end\"}");
        assertEquals("level_end", last("interstitialDidReceiveAd").getString("ad"));
        // Readiness belongs to the shared unit, so after caching through level_end, pause is ready
        // too.
        assertTrue(ready("level_end"));
        assertTrue(ready("pause"));

        // Showing through pause tags both events with pause and the given log_name.
        Game.call("admob", "showAd", "{\"name\":\"pause\",\"log_name\":\"pause_menu\"}");
        for (String event : new String[] {"interstitialWillPresentScreen", "interstitialDidDismissScreen"}) {
            assertEquals("pause", last(event).getString("ad"));
            assertEquals("pause_menu", last(event).getString("log_name"));
        }
        // One show uses up the shared ad for both placements.
        assertFalse("shown once", ready("level_end"));
    }

    @Test
    public void rewardedLoadsAtInitRewardsAndReloads() throws Exception {
        init(INIT);
        // Rewarded placements load during init, without any cacheAd.
        assertEquals("bonus", last("onRewardedVideoAdLoaded").getString("ad"));
        assertTrue(ready("bonus"));
        Game.call("admob", "showAd", "{\"name\":\"bonus\"}");
        for (String event : new String[] {"onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded", "onRewardedVideoAdClosed"}) {
            assertEquals(event, 1, count(event));
        }
        JSONObject reward = last("onRewardedVideoAdRewarded");
        assertEquals("coins", reward.getString("reward_name"));
        assertEquals(10, reward.getInt("reward_amount"));
        // Closing the ad starts a new load, so there are 2 loads.
        assertEquals("reloaded after close", 2, count("onRewardedVideoAdLoaded"));
    }

    private View find(ralnevo_Native_Ad_Container ad, int id) {
        return ad.adView.findViewById(id);
    }

    @Test
    public void nativeAdIsInflatedByItsFrame() throws Exception {
        init(INIT);
        // Before anything is cached, createNativeAd returns -1.
        assertEquals(-1, Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"feed\"}").getInt("id"));
        Game.call("admob", "cacheAd", "{\"name\":\"feed\"}");
        Game.call("admob", "cacheAd", "{\"name\":\"tile\"}");
        // Each native placement loads on its own and raises its own event, the last being tile.
        assertEquals("tile", last("nativeDidReceiveAd").getString("ad"));
        assertEquals(2, count("nativeDidReceiveAd"));
        assertTrue(ready("feed"));
        int feed = Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"feed\"}").getInt("id");
        int tile = Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"tile\"}").getInt("id");

        float density = activity.getResources().getDisplayMetrics().density;
        // A frame of 320 by 50 dp inflates the banner layout, which has an icon and no media view.
        Game.setRect(feed, 10, 20, 320 * density, 50 * density);
        ralnevo_Native_Ad_Container banner = ralnevo_Admob.nativeAds.get("feed");
        assertEquals("Test ad", ((TextView) find(banner, org.ralnevo.lib.admob.R.id.title)).getText().toString());
        assertEquals("Install", ((TextView) find(banner, R.id.appinstall_call_to_action)).getText().toString());
        assertEquals("A test ad of unit ca-native", ((TextView) find(banner, R.id.msg)).getText().toString());
        assertNotNull(find(banner, R.id.icon));
        assertNull("the banner layout has no media", find(banner, R.id.mediaView));
        // x and y become the margins, and the width is the frame width rounded to pixels.
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) banner.adView.getLayoutParams();
        assertEquals(10, place.leftMargin);
        assertEquals(20, place.topMargin);
        assertEquals(Math.round(320 * density), place.width);
        assertNotNull("added to the activity", banner.adView.getParent());

        // A frame of 300 by 250 dp inflates the rect layout, which has a media view and no icon.
        Game.setRect(tile, 0, 0, 300 * density, 250 * density);
        ralnevo_Native_Ad_Container rect = ralnevo_Admob.nativeAds.get("tile");
        assertNotNull(find(rect, R.id.mediaView));
        assertNull("the rect layout has no icon", find(rect, R.id.icon));

        Game.call("admob", "hideAd", "{\"name\":\"feed\"}");
        assertEquals(View.GONE, banner.adView.getVisibility());
    }

    @Test
    public void aTallFrameAndAnAdWithoutIconStillShowTheAd() throws Exception {
        init(INIT);
        Game.call("admob", "cacheAd", "{\"name\":\"feed\"}");
        ralnevo_Native_Ad_Container ad = ralnevo_Admob.nativeAds.get("feed");
        // Swaps in an ad whose getIcon returns null, to check inflation without an icon.
        ad.nativeAd = new UnifiedNativeAd("ca-native", null) {
            @Override
            public Image getIcon() {
                return null;
            }
        };
        int id = Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"feed\"}").getInt("id");
        // A narrow, tall frame of 40 by 400 px still gets the banner layout, and its icon view is
        // left without a drawable.
        Game.setRect(id, 0, 0, 40, 400);
        assertEquals("Test ad", ((TextView) find(ad, R.id.title)).getText().toString());
        assertNotNull("the banner layout", find(ad, R.id.msg));
        assertNull(((ImageView) find(ad, R.id.icon)).getDrawable());
    }

    @Test
    public void nativeAdIsRefreshedAfterAnHourAndAfterAClick() throws Exception {
        init(INIT);
        Game.call("admob", "cacheAd", "{\"name\":\"feed\"}");
        int id = Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"feed\"}").getInt("id");
        Game.setRect(id, 0, 0, 300, 300);
        assertEquals(1, count("nativeDidReceiveAd"));

        // An hour on the wall clock, and the check's own delay on the looper's.
        ralnevo_Admob.nativeAds.get("feed").loadTime -= 3_600_001L;
        // 3,610,000 ms is one hour plus 10 s of looper time, so the check runs; with loadTime
        // moved back 3,600,001 ms, the ad is past the hour and reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_610_000));
        assertEquals("refreshed by the expiration check", 2, count("nativeDidReceiveAd"));

        ralnevo_Native_Ad_Container ad = ralnevo_Admob.nativeAds.get("feed");
        // Clicking the call-to-action raises nativeWillLeaveApplication and starts a fresh load,
        // and the view stays visible.
        find(ad, R.id.appinstall_call_to_action).performClick();
        Game.idle();
        assertEquals(1, count("nativeWillLeaveApplication"));
        assertEquals("refreshed after leaving the app", 3, count("nativeDidReceiveAd"));
        assertEquals(View.VISIBLE, ad.adView.getVisibility());
    }

    @Test
    public void nativeViewUtilitiesWorkOnTheAdViews() throws Exception {
        init(INIT);
        Game.call("admob", "cacheAd", "{\"name\":\"top\"}");
        Game.call("admob", "cacheAd", "{\"name\":\"feed\"}");
        int bannerId = Game.call("admob", "getBannerAd", "{\"name\":\"top\"}").getInt("id");
        int nativeId = Game.callOffMain("admob", "createNativeAd", "{\"placement_id\":\"feed\"}").getInt("id");
        ralnevo_Banner_Ad_Container banner = admob.bannerAds.get("top");

        // A zero width and height still move the banner to the given margins.
        Game.setRect(bannerId, 0, 15, 0, 0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) banner.adView.getLayoutParams();
        assertEquals(0, place.leftMargin);
        assertEquals(15, place.topMargin);
        Game.setVisible(bannerId, false);
        assertEquals(View.GONE, banner.adView.getVisibility());
        Game.setVisible(bannerId, true);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float[] pixels = Game.sizeInPixels(bannerId);
        assertEquals(metrics.widthPixels, pixels[0], 0);
        assertEquals(Math.round(50 * metrics.density), pixels[1], 0);
        float[] content = Game.contentSize(bannerId);
        // contentSize returns height first and width second, in the order the container keeps
        // them.
        assertEquals("as the container keeps it: (height, width)", Math.round(50 * metrics.density), content[0], 0);
        assertEquals(metrics.widthPixels, content[1], 0);

        Game.setRect(nativeId, 0, 0, 300, 300);
        View nativeView = ralnevo_Admob.nativeAds.get("feed").adView;
        assertEquals(300f, Game.sizeInPixels(nativeId)[0], 0);
        assertEquals(300f, Game.sizeInPixels(nativeId)[1], 0);
        // The native container reports 0 as its content width.
        assertEquals("as the container answers", 0f, Game.contentSize(nativeId)[0], 0);
        Game.setOpacity(nativeId, 0.5f);
        assertEquals(0.5f, nativeView.getAlpha(), 0);
        // Release reports true, and the view is detached only after Game.idle runs the pending
        // work.
        assertTrue(ralnevo.releaseNativeView(nativeId));
        Game.idle();
        assertNull("released", nativeView.getParent());

        // An unknown id ignores setRect and reports size 0; release returns false and logs the id.
        Game.setRect(999, 1, 2, 3, 4);
        assertEquals(0f, Game.sizeInPixels(999)[0], 0);
        assertFalse(ralnevo.releaseNativeView(999));
        assertTrue(Game.logs("cocos2d-x").contains("[ralnevo_Admob] id 999 is not contained in the Views map"));
    }

    @Test
    public void requestSettingsReachTheNextRequest() throws Exception {
        init(INIT);
        Game.call("admob", "setTestDevices", "{\"devices\":[\"dev-a\",\"dev-b\"]}");
        // The string form adds no device: the request lists only the array's two devices, in the
        // order shown below.
        Game.call("admob", "setTestDevices", "{\"devices\":\"dev-c\"}");
        Game.call("admob", "enableTracking", "{\"enable\":false}");
        Game.call("admob", "setChildTreatment", "{\"val\":true}");
        Game.call("admob", "cacheAd", "{\"name\":\"top\"}");
        String request = lastRequest();
        assertTrue(request, request.contains("testDevices=[dev-b, dev-a]"));
        assertTrue(request, request.contains("childDirected=true"));
        // With tracking off, the request carries npa=1 for the AdMob adapter, and the consent
        // reaches the Chartboost and IronSource adapters as shown by their logs.
        assertTrue(request, request.contains("com.google.ads.mediation.admob.AdMobAdapter:{npa=1,}"));
        assertTrue(Game.logs("ChartboostStandIn").contains("restrictDataCollection=true"));
        assertTrue(Game.logs("IronSourceStandIn").contains("consent=false"));
        // Turns child treatment back off, since the setting holds until it is changed.
        Game.call("admob", "setChildTreatment", "{\"val\":false}");

        Game.call("admob", "setAppVolume", "{\"volume\":0.5}");
        Game.call("admob", "setAppMuted", "{\"muted\":true}");
        assertTrue(Game.logs("AdMobStandIn").contains("appVolume=0.5"));
        assertTrue(Game.logs("AdMobStandIn").contains("appMuted=true"));
        assertEquals("11.0.2", Game.call("admob", "getVersion", "{}").getString("version"));
        assertEquals("{}", Game.call("admob", "runTestSuite", "{}").toString());
    }

    @Test
    public void unknownPlacementsAndFailedLoads() throws Exception {
        init("{\"config\":{\"appid\":\"ca-app-pub-1~2\",\"placements\":{"
                + "\"broken\":{\"type\":\"banner\",\"id\":\"\"},\"inter\":{\"type\":\"interstitial\",\"id\":\"\"},"
                + "\"nat\":{\"type\":\"native\",\"id\":\"\"},\"rv\":{\"type\":\"rewarded\",\"id\":\"\"}}}}");
        // The empty-id rewarded placement fails during init and reports a show failure with error
        // "1".
        assertEquals("1", last("onRewardedVideoAdShowFailed").getString("error"));
        for (String name : new String[] {"broken", "inter", "nat", "nope"}) {
            Game.call("admob", "cacheAd", "{\"name\":\"" + name + "\"}");
        }
        assertEquals(1, last("adViewDidFailToReceiveAdWithError").getInt("error"));
        assertEquals(1, last("interstitialDidFailToReceiveAdWithError").getInt("error"));
        assertEquals(1, last("nativeDidFailToReceiveAdWithError").getInt("error"));
        // An unknown name is not ready, gets id -1, and raises no event when shown.
        assertFalse(ready("nope"));
        assertEquals(-1, Game.call("admob", "getBannerAd", "{\"name\":\"nope\"}").getInt("id"));
        int events = ShadowRalnevoEngine.events.size();
        Game.call("admob", "showAd", "{\"name\":\"nope\"}");
        assertEquals(events, ShadowRalnevoEngine.events.size());
    }

    @Test
    public void ironSourceAdapterForwardsOnePauseOrResumePerRaisedFlag() {
        // With hack_IronSourceFirstRun raised, the IronSource adapter receives the pause but not
        // the resume that follows it.
        ralnevo.hack_IronSourceFirstRun = true;
        admob.onPause();
        admob.onResume();
        assertEquals(1, Game.logs("IronSourceStandIn").stream().filter("onPause"::equals).count());
        assertEquals("the resume after it is dropped", 1, Game.logs("IronSourceStandIn").stream().filter("onResume"::equals).count());
        assertSame(admob, Game.plugin("admob"));
        // The adapters keep the order of AppActivity's addAdapter calls.
        assertTrue(admob.adapters.get(0) instanceof org.ralnevo.lib.admob_chartboost.ralnevo_Admob_Chartboost);
        assertTrue(admob.adapters.get(1) instanceof org.ralnevo.lib.admob_supersonic.ralnevo_Admob_Supersonic);
    }
}
