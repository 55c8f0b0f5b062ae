/*
 * Drives the supersonic plugin under Robolectric through Game.call and checks two things: the
 * lines it logs under the IronSourceStandIn tag, and the events it raises back to the game. Most
 * tests start the game and run init off the main thread before anything else, so that the calls
 * that follow find a configured plugin. Screen qualifiers set density and size, and the tests use
 * them to check how banner dimensions are chosen. The banner tests find the banner's view by the
 * id the plugin returns, then check how it is attached, positioned and sized within the activity.
 */
package org.ralnevo.lib.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Helper;
import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SupersonicTest {
    private static JSONObject last(String event) {
        return ShadowRalnevoEngine.last("supersonic", event);
    }

    private static int count(String event) {
        return ShadowRalnevoEngine.count("supersonic", event);
    }

    private static JSONObject call(String command, String params) throws Exception {
        return Game.call("supersonic", command, params);
    }

    private static void init() throws Exception {
        // init goes through Game.callOffMain rather than Game.call, and the advertiser id compared
        // below is also read off the main thread.
        Game.callOffMain("supersonic", "init", "{\"config\":{\"appkey\":\"is-key\"}}");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void initSetsTheUserAndSizesThePhoneBanner() throws Exception {
        Game.start();
        init();
        String advertiserId = Game.offMain(Helper::getAdvertiserId);
        // The user id given to IronSource is the advertiser id from Helper.
        assertTrue(Game.logs("IronSourceStandIn").contains("userId=" + advertiserId));
        assertTrue(Game.logs("IronSourceStandIn").contains("trackNetworkState=true"));
        JSONObject size = call("bannerSize", "{}");
        assertEquals(640, size.getInt("width"));
        assertEquals(100, size.getInt("height"));

        call("initWithAppKey", "{\"appKey\":\"is-key\"}");
        assertTrue(Game.logs("IronSourceStandIn").contains("init REWARDED_VIDEO appKey=is-key"));
        // initWithAppKey without appKey logs no second "init " line, so the count stays at one.
        call("initWithAppKey", "{}");
        assertEquals("without a key nothing is initialised", 1, Game.logs("IronSourceStandIn").stream().filter(m -> m.startsWith("init ")).count());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void aTabletBannerIsLeaderboardSizedEvenWithoutAppKey() throws Exception {
        Game.start();
        assertEquals("{}", call("init", "{\"config\":{}}").toString());
        JSONObject size = call("bannerSize", "{}");
        assertEquals(728, size.getInt("width"));
        assertEquals(90, size.getInt("height"));
    }

    @Test
    public void rewardedVideoIsShownAndRewarded() throws Exception {
        Game.start();
        init();
        call("initWithAppKey", "{\"appKey\":\"is-key\"}");
        assertTrue(last("onRewardedVideoAdAvailabilityChanged").getBoolean("is_ready"));
        assertTrue(call("isRewardedVideoAvailable", "{}").getBoolean("flag"));

        // The placement name is passed through; a show without placement_name uses
        // DefaultRewardedVideo.
        call("showRewardedVideo", "{\"placement_name\":\"Home\"}");
        for (String event : new String[] {"onRewardedVideoAdOpened", "onRewardedVideoAdStarted", "onRewardedVideoAdEnded", "onRewardedVideoAdClosed"}) {
            assertEquals(event, "supersonic", last(event).getString("ad"));
        }
        JSONObject reward = last("onRewardedVideoAdRewarded");
        // The reward name and amount are fixed values in the reported event.
        assertEquals("Virtual Item", reward.getString("reward_name"));
        assertEquals(1, reward.getInt("reward_amount"));
        assertTrue(Game.logs("IronSourceStandIn").contains("showRewardedVideo Home"));

        call("showRewardedVideo", "{}");
        assertTrue(Game.logs("IronSourceStandIn").contains("showRewardedVideo DefaultRewardedVideo"));
        showTwice();
        // The second of two back-to-back shows fails with error 509.
        assertEquals(509, last("onRewardedVideoAdShowFailed").getInt("error"));
    }

    /** A second show before the first video closed finds no video to show. */
    private static void showTwice() {
        // Both commands go through ralnevo.callCommand with nothing run in between; Game.idle then
        // runs the pending work, so the second show is issued while the first is still in
        // progress.
        ralnevo.callCommand("supersonic", "showRewardedVideo", "{}");
        ralnevo.callCommand("supersonic", "showRewardedVideo", "{}");
        Game.idle();
    }

    @Test
    public void interstitialIsCachedAndShown() throws Exception {
        Game.start();
        init();
        call("cacheInterstitial", "{}");
        assertEquals("interstitial", last("interstitialDidReceiveAd").getString("ad"));
        assertTrue(call("isInterstititalReady", "{}").getBoolean("is_ready"));
        call("showInterstitial", "{}");
        // One show is expected to raise two present events and one dismiss, after which the
        // interstitial is no longer ready.
        assertEquals(2, count("interstitialWillPresentScreen"));
        assertEquals(1, count("interstitialDidDismissScreen"));
        assertFalse(call("isInterstititalReady", "{}").getBoolean("is_ready"));
    }

    @Test
    public void bannerIsCachedShownMovedAndHidden() throws Exception {
        AppActivity activity = Game.start();
        init();
        // Before any banner is cached, the id is -1.
        assertEquals(-1, call("getBannerAd", "{}").getInt("id"));
        call("cacheBanner", "{}");
        assertEquals("banner", last("adViewDidReceiveAd").getString("ad"));
        int id = call("getBannerAd", "{}").getInt("id");
        View banner = Game.view(id);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner hangs under the activity's decor view, so it lives in the game's window.
        assertEquals(activity.getWindow().getDecorView(), banner.getRootView());

        // setRect takes x, y, width and height; x and y become the left and top margins of the
        // banner's FrameLayout params.
        Game.setRect(id, 0, 20, 320, 50);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(0, place.leftMargin);
        assertEquals(20, place.topMargin);
        float[] content = Game.contentSize(id);
        // contentSize gives height first and width second, 50 then 320, while sizeInPixels gives
        // width then height.
        assertEquals("as the container keeps it", 50f, content[0], 0);
        assertEquals(320f, content[1], 0);
        assertEquals(320f, Game.sizeInPixels(id)[0], 0);
        assertEquals(50f, Game.sizeInPixels(id)[1], 0);

        ViewGroup views = activity.findViewById(android.R.id.content);
        int wrappers = views.getChildCount();
        call("cacheBanner", "{}");
        assertEquals("loaded again", 2, count("adViewDidReceiveAd"));
        // Caching again loads a second ad into the existing banner, and the content view gains no
        // new child.
        assertEquals("into the same banner", wrappers, views.getChildCount());
        call("hideBanner", "{}");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theBannerShowsWhereItsRectPutsIt() throws Exception {
        AppActivity activity = Game.start();
        init();
        call("cacheBanner", "{}");
        int id = call("getBannerAd", "{}").getInt("id");
        // The rect is relative to the GL surface view, not the screen; the fractional 12.5 lands
        // 12 pixels below the view's top.
        Game.setRect(id, 75, 12.5f, 320, 50);
        int[] game = new int[2];
        int[] banner = new int[2];
        activity.getGLSurfaceView().getLocationOnScreen(game);
        Game.view(id).getLocationOnScreen(banner);
        assertEquals(game[0] + 75, banner[0]);
        assertEquals(game[1] + 12, banner[1]);
    }

    @Test
    public void offerwallIsShownAndCredits() throws Exception {
        Game.start();
        init();
        call("cacheOfferwall", "{}");
        JSONObject available = last("offerwallAvailable");
        assertEquals("offerwall", available.getString("ad"));
        assertTrue(available.getBoolean("is_ready"));
        assertTrue(call("isOfferwallReady", "{}").getBoolean("is_ready"));
        call("showOfferwall", "{}");
        assertEquals(1, count("offerwallOpened"));
        JSONObject credits = last("offerwallCreditsReceived");
        // Each offerwall show credits 10, and the total is at least that, since earlier credits
        // may count toward it.
        assertEquals(10, credits.getInt("credits"));
        assertTrue(credits.getInt("totalCredits") >= 10);
        assertFalse(credits.getBoolean("totalCreditsFlag"));
        assertEquals(1, count("offerwallDismissed"));
    }

    @Test
    public void consentReachesIronSourceAndUnityAds() throws Exception {
        AppActivity activity = Game.start();
        call("enableTracking", "{}");
        // enableTracking without an enable field sends no consent line.
        assertFalse("nothing changes without enable", Game.logs("IronSourceStandIn").stream().anyMatch(m -> m.startsWith("consent=")));
        call("enableTracking", "{\"enable\":false}");
        assertTrue(Game.logs("IronSourceStandIn").contains("consent=false"));
        // Consent also goes to Unity Ads as the string "false" under gdpr.consent in the
        // unityads-metadata preferences.
        assertEquals("false", activity.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));

        call("validate", "{}");
        // validate logs the integration helper's check of the INTERNET permission.
        assertTrue(Game.logs("IronSourceStandIn").contains("IntegrationHelper android.permission.INTERNET - VERIFIED"));
    }
}
