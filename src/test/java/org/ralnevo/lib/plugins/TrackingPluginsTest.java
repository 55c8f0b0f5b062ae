/*
 * Exercises the AppsFlyer, Google Analytics and network_connection plugins under Robolectric. Each
 * test starts the game with Game.start and sends commands as JSON text through Game.call. It then
 * checks two kinds of output: the log lines each plugin writes under a tag, read with Game.logs,
 * and the events it raises back to the game, read with ShadowRalnevoEngine.last and count. The
 * analytics tests first clear the plugin's static tracker by reflection, because the plugin only
 * sends hits once init has created one. Network tests remove the shadowed active network or fire
 * the registered network callbacks by hand.
 */
package org.ralnevo.lib.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;
import org.ralnevo.lib.ga.ralnevo_GoogleAnalytics;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TrackingPluginsTest {

    /**
     * The application's ConnectivityManager, whose Robolectric shadow the tests change; setting
     * its active network to null is how a test goes offline before the next Game.start.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static List<String> appsFlyer() {
        return Game.logs("AppsFlyerStandIn");
    }

    @Test
    public void appsFlyerStartsTrackingWithTheManifestsKey() throws Exception {
        Game.start();
        // The dev key is compared as the exact text the manifest holds, so editing that manifest
        // value breaks this assertion.
        assertTrue(appsFlyer().contains("startTracking devKey=REPLACE_WITH_APPSFLYER_DEV_KEY"));
        JSONObject conversion = ShadowRalnevoEngine.last("appsflyer", "onInstallConversionDataLoaded");
        assertEquals("Organic", conversion.getString("af_status"));
        assertTrue(conversion.getBoolean("is_first_launch"));

        // A second start with a VIEW intent counts as a repeat launch, so is_first_launch turns
        // false, and the intent's URI comes back unchanged as the link of onAppOpenAttribution.
        Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example.org/open?from=mail"), RuntimeEnvironment.getApplication(), AppActivity.class));
        assertFalse(ShadowRalnevoEngine.last("appsflyer", "onInstallConversionDataLoaded").getBoolean("is_first_launch"));
        assertEquals("https://game.example.org/open?from=mail", ShadowRalnevoEngine.last("appsflyer", "onAppOpenAttribution").getString("link"));

        // With no active network, the next start reports onInstallConversionFailure instead of
        // conversion data.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Game.start();
        assertEquals("No network connection", ShadowRalnevoEngine.last("appsflyer", "onInstallConversionFailure").getString("error"));
    }

    @Test
    public void appsFlyerTracksEventsUnlessStopped() throws Exception {
        Game.start();
        // event_values is logged back as compact JSON after the event name, so {"level":3} appears
        // exactly as sent.
        Game.call("appsflyer", "trackEvent", "{\"event_name\":\"level_up\",\"event_values\":{\"level\":3}}");
        assertTrue(appsFlyer().contains("trackEvent level_up {\"level\":3}"));
        // An event without event_values is not tracked at all; the check scans every log line so
        // that no partial log passes either.
        Game.call("appsflyer", "trackEvent", "{\"event_name\":\"no_values\"}");
        assertFalse(appsFlyer().stream().anyMatch(m -> m.contains("no_values")));

        // While tracking is disabled, events are logged as dropped under their name; after
        // re-enabling, the next event is tracked normally.
        Game.call("appsflyer", "enableTracking", "{\"enable\":false}");
        Game.call("appsflyer", "trackEvent", "{\"event_name\":\"quiet\",\"event_values\":{}}");
        assertTrue(appsFlyer().contains("tracking stopped, dropped quiet"));
        Game.call("appsflyer", "enableTracking", "{\"enable\":true}");
        Game.call("appsflyer", "trackEvent", "{\"event_name\":\"loud\",\"event_values\":{}}");
        assertTrue(appsFlyer().contains("trackEvent loud {}"));

        Game.call("appsflyer", "setCustomerUserId", "{\"id\":\"user-7\"}");
        assertTrue(appsFlyer().contains("customerUserId=user-7"));
        // The UID is non-empty, and a second call within the same run gives the same value.
        String uid = Game.call("appsflyer", "getAppsFlyerUID", "{}").getString("appsflyer_uid");
        assertFalse(uid.isEmpty());
        assertEquals(uid, Game.call("appsflyer", "getAppsFlyerUID", "{}").getString("appsflyer_uid"));
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA. NO_WRAP keeps the Base64 text on one line, which
     * matters because the caller splices it straight into a JSON string literal, where a line
     * break would make the JSON invalid.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void purchasesAreValidatedAgainstTheirSignature() throws Exception {
        Game.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // getEncoded on an RSA public key gives its X.509 form, which is what public_key carries
        // here in Base64.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\"}";
        // params is left open just after the signature's opening quote; each call appends a
        // signature and the closing quote and brace. JSONObject.quote escapes the purchase JSON so
        // it nests as a string value.
        String params = "{\"public_key\":\"" + publicKey + "\",\"purchase_data\":" + JSONObject.quote(data)
                + ",\"price\":\"0.99\",\"currency\":\"USD\",\"signature\":\"";

        Game.call("appsflyer", "validateAndTrackInAppPurchase", params + sign(keys, data) + "\"}");
        assertTrue(Game.logs("cocos2d-x").contains("[AppsFlyer] IAP validation success"));
        // The signature here covers "other data" rather than the purchase data, so verification
        // against the same public key fails.
        Game.call("appsflyer", "validateAndTrackInAppPurchase", params + sign(keys, "other data") + "\"}");
        assertTrue(Game.logs("cocos2d-x").contains("[AppsFlyer] IAP validation failed"));
    }

    private static List<JSONObject> hits() throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        for (String message : Game.logs("GoogleAnalyticsStandIn")) {
            // Each analytics log line is "hit " followed by the hit as JSON, and stripping the
            // prefix leaves parseable JSON.
            hits.add(new JSONObject(message.substring("hit ".length())));
        }
        return hits;
    }

    private static JSONObject lastHit() throws Exception {
        List<JSONObject> hits = hits();
        // With no hits recorded this asks for index -1 and throws, so tests call it only after a
        // hit is expected.
        return hits.get(hits.size() - 1);
    }

    private static void ga(String command, String params) throws Exception {
        Game.call("google_analytics", command, params);
    }

    /** A new process: no tracker yet. */
    private static void noTracker() throws Exception {
        // Passing null to set works only because tracker is a static field; clearing it gives the
        // test a plugin with no tracker, whatever earlier tests in the same process left behind.
        Field tracker = ralnevo_GoogleAnalytics.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(null, (Tracker) null);
    }

    @Test
    public void analyticsLogsNothingBeforeItsTrackerExists() throws Exception {
        noTracker();
        Game.start();
        ga("logScreen", "{\"title\":\"menu\"}");
        // init whose config has no id leaves the plugin without a tracker, so the logScreen on
        // either side of it sends nothing.
        ga("init", "{\"config\":{}}");
        ga("logScreen", "{\"title\":\"menu\"}");
        assertTrue(hits().isEmpty());
        // Called directly, the command reports false while there is no tracker, rather than
        // throwing.
        assertFalse(Game.plugin("google_analytics").callCommand("logScreen", new JSONObject("{\"title\":\"menu\"}"), new JSONObject()));
    }

    @Test
    public void analyticsSendsAHitForEachLogCommand() throws Exception {
        noTracker();
        Game.start();
        ga("init", "{\"config\":{\"id\":\"UA-1-1\"}}");
        ga("setUser", "{\"userID\":\"u-1\"}");
        ga("logScreen", "{\"title\":\"menu\"}");
        JSONObject screen = lastHit();
        // t is the hit type, tid comes from the config id, cid from setUser's userID, and cd from
        // the screen title.
        assertEquals("screenview", screen.getString("t"));
        assertEquals("UA-1-1", screen.getString("tid"));
        assertEquals("u-1", screen.getString("cid"));
        assertEquals("menu", screen.getString("cd"));

        // Each row holds the command, its params, the expected hit type and the expected hit
        // fields as space-separated key=value pairs. For example, shipping 0 is expected as ts=0.0
        // and isFatal true as exf=1.
        String[][] commands = {
                {"logEvent", "{\"eventCategory\":\"ui\",\"eventAction\":\"tap\",\"eventLabel\":\"play\",\"value\":2}", "event", "ec=ui ea=tap el=play ev=2"},
                {"logException", "{\"exceptionDescription\":\"oops\",\"isFatal\":true}", "exception", "exd=oops exf=1"},
                {"logTiming", "{\"timingCategory\":\"load\",\"timingInterval\":120,\"timingName\":\"level\",\"timingLabel\":\"l1\"}", "timing", "utc=load utt=120 utv=level utl=l1"},
                {"logSocial", "{\"socialNetwork\":\"mail\",\"socialAction\":\"share\",\"socialTarget\":\"friend\"}", "social", "sn=mail sa=share st=friend"},
                {"logTransaction", "{\"identifier\":\"T1\",\"affiliation\":\"store\",\"revenue\":1.5,\"tax\":0.2,\"shipping\":0,\"currencyCode\":\"EUR\"}", "transaction", "ti=T1 ta=store tr=1.5 tt=0.2 ts=0.0 cu=EUR"},
                {"logTransactionItem", "{\"identifier\":\"T1\",\"name\":\"Gems\",\"sku\":\"gems_100\",\"category\":\"iap\",\"price\":0.99,\"quantity\":2,\"currencyCode\":\"EUR\"}", "item", "ti=T1 in=Gems ic=gems_100 iv=iap ip=0.99 iq=2 cu=EUR"}};
        for (String[] command : commands) {
            ga(command[0], command[1]);
            JSONObject hit = lastHit();
            assertEquals(command[0], command[2], hit.getString("t"));
            // Splitting on spaces and on "=" means no expected value here may contain either
            // character.
            for (String field : command[3].split(" ")) {
                String[] pair = field.split("=");
                assertEquals(command[0] + " " + pair[0], pair[1], hit.getString(pair[0]));
            }
            // The screen name set by the earlier logScreen stays on every later hit.
            assertEquals("menu", hit.getString("cd"));
        }
        int sent = hits().size();
        // This event lacks eventLabel and value, and the count of hits must not change.
        ga("logEvent", "{\"eventCategory\":\"ui\",\"eventAction\":\"tap\"}");
        assertEquals("a missing field sends nothing", sent, hits().size());
    }

    @Test
    public void analyticsSettings() throws Exception {
        noTracker();
        Game.start();
        ga("init", "{\"config\":{\"id\":\"UA-1-1\"}}");
        // With dry run on, the screen, the dispatch and the periodic dispatch add no hits.
        ga("setDryRun", "{\"enable\":true}");
        ga("logScreen", "{\"title\":\"menu\"}");
        ga("dispatchHits", "{}");
        ga("dispatchPeriodically", "{\"seconds\":30}");
        assertTrue(hits().isEmpty());
        assertEquals("Not implemented", Game.call("google_analytics", "enableAdvertisingTracking", "{}").getString("error"));
        // setDebug is accepted as a command even though it produces nothing that this test checks.
        assertTrue(Game.plugin("google_analytics").callCommand("setDebug", new JSONObject("{\"enable\":true}"), new JSONObject()));
        assertEquals("15.0.0", Game.call("google_analytics", "getVersion", "{}").getString("version"));
        ga("setDryRun", "{\"enable\":false}");
        ga("logScreen", "{\"title\":\"menu\"}");
        // Exactly one hit means the screen logged during dry run was discarded, not queued to go
        // out later.
        assertEquals(1, hits().size());
    }

    @Test
    public void connectionIsReportedAsItIs() throws Exception {
        Game.start();
        // The connection state is reported as the integer 1 or 0, not as a boolean.
        assertEquals(1, Game.call("network_connection", "isConnected", "{}").getInt("connected"));
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Game.start();
        assertEquals(0, Game.call("network_connection", "isConnected", "{}").getInt("connected"));
    }

    @Test
    public void networkChangesAreRaisedOnceAndToldToEveryPlugin() throws Exception {
        Game.start();
        List<Boolean> told = new ArrayList<>();
        // Registering an extra plugin shows which status changes are passed on to every registered
        // plugin, not only to network_connection.
        ralnevo.addInvokation(new Listener(told));
        ConnectivityManager manager = connectivity();

        shadowOf(manager).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // Each callback is told twice that the network was lost; the counts below show that
            // only one change is raised.
            callback.onLost(null);
            callback.onLost(null);
        }
        assertEquals(0, ShadowRalnevoEngine.last("network_connection", "onStatusChanged").getInt("connected"));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        assertEquals(1, ShadowRalnevoEngine.last("network_connection", "onStatusChanged").getInt("connected"));
        // Two events in all, one for the loss and one for the return, so the duplicate loss raised
        // nothing.
        assertEquals(2, ShadowRalnevoEngine.count("network_connection", "onStatusChanged"));
        assertEquals("[false, true]", told.toString());
    }

    /** Another plugin, to see what every plugin is told. */
    private static final class Listener implements ralnevo_plugin {
        /**
         * Records each status it is told, in arrival order, for the assertion on told.
         */
        private final List<Boolean> told;

        Listener(List<Boolean> told) {
            this.told = told;
        }

        @Override public void onConncectionStatusChanged(boolean connected) { told.add(connected); }
        @Override public String getName() { return "listener"; }
        /**
         * All other methods do nothing; callCommand accepts any command.
         */
        @Override public boolean callCommand(String command, JSONObject params, JSONObject result) { return true; }
        @Override public void init(Activity activity) { }
        @Override public void onStart() { }
        @Override public void onStop() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
        @Override public void onDestroy() { }
        @Override public boolean onBackPressed() { return false; }
        @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    }
}
