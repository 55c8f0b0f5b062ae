/*
 * Drives the Firebase messaging, dynamic link and remote config plugins through the game's
 * callCommand path on a freshly started AppActivity. Answers the plugins post to the engine are
 * read back from ShadowRalnevoEngine by plugin and event name; synchronous answers come back as
 * JSON from Game.call. The dynamic link tests build a link, then start the activity again with it
 * to check what getOpenFromLink returns. The remote config test points the system property
 * firebase.remoteconfig.template at a temporary JSON file to change what a fetch returns, and
 * clears it at the end.
 */
package org.ralnevo.lib.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.Game;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    /**
     * Expected both as request_link in the build answer and as the link query parameter of the
     * long URL.
     */
    private static final String LINK = "https://example.org/invite?from=ann";

    /**
     * Params for buildDynamicLink; domain becomes the host of both the long and the short link,
     * and an empty iosAppId drops the iOS fallback. Values are concatenated without escaping, so
     * they must not contain quotes.
     */
    private static String linkParams(String domain, String iosAppId) {
        return "{\"url\":\"" + domain + "\",\"link\":\"" + LINK + "\",\"social_title\":\"Play\",\"social_desc\":\"Join me\","
                + "\"social_image_url\":\"https://example.org/i.png\",\"campaign\":\"winter\",\"store_url\":\"https://example.org/store\","
                + "\"android_fallback_ios_bundle_id\":\"org.example.game\",\"android_fallback_ios_app_id\":\"" + iosAppId + "\"}";
    }

    /**
     * Subscribed topics as stored by messaging; null until something is written, so it is only
     * read after a subscribe call.
     */
    private static Set<String> topics(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getStringSet("topics", null);
    }

    @Test
    public void messagingTokenAndTopics() throws Exception {
        AppActivity activity = Game.start();
        // The token comes back synchronously in value, and a second call must give the same one.
        String token = Game.call("firebase_messaging", "getToken", "{}").getString("value");
        assertFalse(token.isEmpty());
        assertEquals(token, Game.call("firebase_messaging", "getToken", "{}").getString("value"));

        Game.call("firebase_messaging", "subscribeToTopic", "{\"topic\":\"news\"}");
        assertTrue(topics(activity).contains("news"));
        Game.call("firebase_messaging", "usubscribeFromTopic", "{\"topic\":\"news\"}");
        assertFalse(topics(activity).contains("news"));
        // Params without a topic subscribe to nothing, so the set stays empty after the
        // unsubscribe above.
        Game.call("firebase_messaging", "subscribeToTopic", "{}");
        assertTrue(topics(activity).isEmpty());
    }

    @Test
    public void messagingLogsTheLaunchExtras() {
        Game.start(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("campaign", "winter"));
        // Launch extras are logged under cocos2d as JSON after the URL HASH prefix.
        assertTrue(Game.logs("cocos2d").contains("URL HASH: {\"campaign\":\"winter\"}"));
    }

    @Test
    public void dynamicLinkIsBuiltAndShortened() throws Exception {
        Game.start();
        Game.call("firebase_dynamic_link", "buildDynamicLink", linkParams("https://game.page.link", "12345"));
        JSONObject built = ShadowRalnevoEngine.last("firebase_dynamic_link", "onLinkBuildComplete");
        assertEquals(LINK, built.getString("request_link"));
        // A short link is the domain followed by six letters or digits.
        assertTrue(built.getString("url"), built.getString("url").matches("https://game\\.page\\.link/[A-Za-z0-9]{6}"));

        // The long URL appears only in the log, so it is taken from the first line with this
        // prefix.
        String logged = Game.logs("firebase_dynamic_link").stream().filter(m -> m.startsWith("The long URL is: ")).findFirst().get();
        Uri longLink = Uri.parse(logged.substring("The long URL is: ".length()));
        assertEquals("game.page.link", longLink.getHost());
        // How the params map to query keys: store_url goes to afl, campaign to utm_campaign and
        // ct, social_title to st, social_desc to sd, social_image_url to si, the iOS bundle id to
        // ibi, and app id 12345 to isi and to ifl as the store URL ending in id12345; apn is the
        // app package, and amv, efr and imv don't come from the params.
        String[][] expected = {{"link", LINK}, {"apn", "org.cocos2dx.javascript"}, {"afl", "https://example.org/store"}, {"amv", "1"},
                {"efr", "1"}, {"utm_campaign", "winter"}, {"ct", "winter"}, {"st", "Play"}, {"sd", "Join me"},
                {"si", "https://example.org/i.png"}, {"ibi", "org.example.game"}, {"isi", "12345"},
                {"ifl", "https://apps.apple.com/us/app/id12345"}, {"imv", "1.0"}};
        for (String[] parameter : expected) {
            // The key is the failure message, so a mismatch names the parameter.
            assertEquals(parameter[0], parameter[1], longLink.getQueryParameter(parameter[0]));
        }
    }

    @Test
    public void aFailedShortLinkSendsTheLongOneAndMissingParametersBuildNothing() throws Exception {
        Game.start();
        // On a domain other than page.link the shortening fails, and the long link itself is sent
        // as url.
        Game.call("firebase_dynamic_link", "buildDynamicLink", linkParams("https://example.com", ""));
        Uri sent = Uri.parse(ShadowRalnevoEngine.last("firebase_dynamic_link", "onLinkBuildComplete").getString("url"));
        assertEquals("example.com", sent.getHost());
        assertEquals(LINK, sent.getQueryParameter("link"));
        assertNull("no iOS fallback without its app id", sent.getQueryParameter("ibi"));

        // Without the social and store fields nothing is built, so the count stays at the 1 from
        // the first build.
        Game.call("firebase_dynamic_link", "buildDynamicLink", "{\"url\":\"https://game.page.link\",\"link\":\"" + LINK + "\"}");
        assertEquals(1, ShadowRalnevoEngine.count("firebase_dynamic_link", "onLinkBuildComplete"));
    }

    @Test
    public void theLinkTheAppWasOpenedWithIsGiven() throws Exception {
        Game.start();
        // Started without a link, getOpenFromLink gives an empty string, not an error.
        assertEquals("", Game.call("firebase_dynamic_link", "getOpenFromLink", "{}").getString("link"));
        Game.call("firebase_dynamic_link", "buildDynamicLink", linkParams("https://game.page.link", ""));
        String shortLink = ShadowRalnevoEngine.last("firebase_dynamic_link", "onLinkBuildComplete").getString("url");

        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink), RuntimeEnvironment.getApplication(), AppActivity.class);
        Game.start(opened);
        assertEquals(LINK, Game.call("firebase_dynamic_link", "getOpenFromLink", "{}").getString("link"));

        // A long link is read directly from its link query parameter, with no shortening involved.
        Uri longLink = Uri.parse("https://game.page.link/").buildUpon().appendQueryParameter("link", "https://example.org/level/3").build();
        Game.start(new Intent(Intent.ACTION_VIEW, longLink, RuntimeEnvironment.getApplication(), AppActivity.class));
        assertEquals("https://example.org/level/3", Game.call("firebase_dynamic_link", "getOpenFromLink", "{}").getString("link"));
    }

    @Test
    public void aTappedDynamicLinkOpensTheGame() throws Exception {
        Game.start();
        Game.call("firebase_dynamic_link", "buildDynamicLink", linkParams("https://game.page.link", ""));
        String shortLink = ShadowRalnevoEngine.last("firebase_dynamic_link", "onLinkBuildComplete").getString("url");

        // A browsable VIEW intent for the short link must resolve to AppActivity alone through the
        // manifest's intent filter; starting it then proves the tapped link reaches
        // getOpenFromLink.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(shortLink)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tap, 0);
        assertEquals(1, found.size());
        assertEquals(AppActivity.class.getName(), found.get(0).activityInfo.name);
        Game.start(tap.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        assertEquals(LINK, Game.call("firebase_dynamic_link", "getOpenFromLink", "{}").getString("link"));
    }

    /**
     * Returns the raw value so each getter's JSON type can be checked; numbers are cast to Number
     * because JSON may give Integer, Long or Double.
     */
    private static Object value(String command, String key) throws Exception {
        return Game.call("firebase_remote_config", command, "{\"key\":\"" + key + "\"}").get("value");
    }

    @Test
    public void defaultsAreReadBeforeAnyFetch() throws Exception {
        Game.start();
        Game.call("firebase_remote_config", "setDefaults",
                "{\"params\":{\"sound\":true,\"lives\":3,\"greeting\":\"hi\",\"hard_mode\":\"no\",\"odd\":\"maybe\"}}");
        assertEquals(true, value("getBoolean", "sound"));
        assertEquals(3L, ((Number) value("getLong", "lives")).longValue());
        assertEquals(3.0, ((Number) value("getDouble", "lives")).doubleValue(), 0);
        assertEquals("hi", value("getString", "greeting"));
        assertEquals(false, value("getBoolean", "hard_mode"));
        // Only true reads as true: maybe falls back to false, the same default a missing key gets.
        assertEquals("neither true nor false reads as the default", false, value("getBoolean", "odd"));

        // A missing key gives each type's default: false, 0, 0.0 and the empty string.
        assertEquals(false, value("getBoolean", "missing"));
        assertEquals(0, ((Number) value("getLong", "missing")).intValue());
        assertEquals(0.0, ((Number) value("getDouble", "missing")).doubleValue(), 0);
        assertEquals("", value("getString", "missing"));

        // Of the five defaults only hard_mode starts with h; greeting starts with g.
        JSONObject keys = Game.call("firebase_remote_config", "getKeysByPrefix", "{\"prefix\":\"h\"}");
        assertEquals("[\"hard_mode\"]", keys.getJSONArray("keys").toString());
    }

    /**
     * Calls the plugin directly because activateFetched's answer is its boolean return, not JSON;
     * idling then runs what it posted.
     */
    private static boolean activate() {
        boolean activated = Game.plugin("firebase_remote_config").callCommand("activateFetched", new JSONObject(), new JSONObject());
        Game.idle();
        return activated;
    }

    @Test
    public void fetchedValuesBecomeActiveAndTheFetchIsCached() throws Exception {
        Game.start();
        Game.call("firebase_remote_config", "setDefaults", "{\"params\":{\"welcome_message\":\"Hello\",\"extra\":\"1\"}}");
        assertFalse("nothing fetched yet", activate());
        // The fetch posts onSuccess at once, but getters keep the defaults until activate.
        Game.call("firebase_remote_config", "fetch", "{\"expiration_duration\":3600}");
        assertEquals(1, ShadowRalnevoEngine.count("firebase_remote_config", "onSuccess"));
        assertEquals("Hello", value("getString", "welcome_message"));
        assertTrue(activate());
        assertEquals("Welcome back", value("getString", "welcome_message"));
        assertEquals(50L, ((Number) value("getLong", "daily_bonus")).longValue());
        assertEquals(1.5, ((Number) value("getDouble", "bonus_multiplier")).doubleValue(), 0);
        assertEquals(true, value("getBoolean", "event_enabled"));
        // Fetched keys and the default-only key extra are listed together.
        assertEquals("[\"event_enabled\",\"event_name\",\"extra\"]",
                Game.call("firebase_remote_config", "getKeysByPrefix", "{\"prefix\":\"e\"}").getJSONArray("keys").toString());
        assertFalse("nothing new to activate", activate());

        File template = File.createTempFile("template", ".json");
        Files.write(template.toPath(), "{\"entries\":{\"welcome_message\":\"Changed\"}}".getBytes(StandardCharsets.UTF_8));
        // Fetches read their entries from this file while the property is set.
        System.setProperty("firebase.remoteconfig.template", template.getPath());
        try {
            Game.call("firebase_remote_config", "fetch", "{\"expiration_duration\":3600}");
            // Within the 3600-second expiration the cached fetch answers, so there is nothing new
            // to activate.
            assertFalse("answered from the cached fetch", activate());
            // An expiration of 0 forces a new fetch, which reads the template.
            Game.call("firebase_remote_config", "fetch", "{\"expiration_duration\":0}");
            assertTrue(activate());
            assertEquals("Changed", value("getString", "welcome_message"));

            template.delete();
            Game.call("firebase_remote_config", "fetch", "{\"expiration_duration\":0}");
            assertTrue(ShadowRalnevoEngine.last("firebase_remote_config", "onFailed").getString("error").contains("Fetch failed"));
            // The failed fetch adds none: 1 before the template, 1 cached and 1 forced make 3, so
            // a cached answer still posts onSuccess.
            assertEquals(3, ShadowRalnevoEngine.count("firebase_remote_config", "onSuccess"));
        } finally {
            // Cleared in finally so later tests never read the deleted template.
            System.clearProperty("firebase.remoteconfig.template");
        }
    }
}
