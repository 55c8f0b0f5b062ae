/*
 * Boots AppActivity through Game.start and checks the ralnevo core: plugin registration, lifecycle
 * forwarding, routing of callCommand by plugin name, events raised to the engine, and store
 * metadata. Every test begins with Game.start, which clears ralnevo's static plugin list, the
 * recorded engine events and the logs, so no test depends on another's order. Assertions read
 * ralnevo's static state and the log output, not the activity's fields.
 */
package org.ralnevo.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * One name per plugin AppActivity is expected to register; its length is compared with
     * ralnevo.plugins.size(), so a plugin added to or removed from AppActivity must be added to or
     * removed from this list too.
     */
    private static final String[] PLUGINS = {"iap", "firebase_messaging", "admob", "appsflyer", "google_analytics",
            "network_connection", "firebase_dynamic_link", "firebase_remote_config", "supersonic"};

    @Test
    public void startRegistersEveryPluginAndForwardsTheLifecycle() throws Exception {
        AppActivity activity = Game.start();
        assertEquals(activity, ralnevo.getActivity());
        assertEquals(PLUGINS.length, ralnevo.plugins.size());
        for (String plugin : PLUGINS) {
            // An unknown plugin name gets exactly this error string (checked further down), so any
            // other answer shows a plugin of that name is registered.
            assertNotEquals(plugin, "{\"error\":\"SDK not found\"}", ralnevo.callCommand(plugin, "getVersion", "{}"));
        }
        // The tag must hold exactly these two entries, in this order, once setup has run.
        assertEquals("[onStart, onResume]", Game.logs("ChartboostStandIn").toString());
        assertTrue(Game.logs("IronSourceStandIn").contains("onResume"));

        activity.onBackPressed();
        // The log at the next step is compared in full, so the back press and each of these
        // lifecycle steps must log once and in this order.
        Game.controller.pause().stop().destroy();
        assertEquals("[onStart, onResume, onBackPressed, onPause, onStop, onDestroy]", Game.logs("ChartboostStandIn").toString());
        assertTrue(Game.logs("IronSourceStandIn").contains("onPause"));
        assertFalse("the lifecycle handlers clear what before* set", UIWithResultDeadlock.ignore[0]);
    }

    @Test
    public void aNotificationsTapCreatesTheActivityAgainWithTheSamePlugins() throws Exception {
        Game.start();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Game.start is not called again, so registration is not repeated: the plugin count must
        // stay the same while getActivity must follow the newest activity.
        AppActivity again = Robolectric.buildActivity(AppActivity.class, tap).setup().get();
        assertEquals(PLUGINS.length, ralnevo.plugins.size());
        assertEquals(again, ralnevo.getActivity());
        assertEquals("3", Game.call("iap", "getVersion", "{}").getString("version"));
    }

    @Test
    public void aCallReleasedByAPauseNeverRuns() throws Exception {
        Game.start();
        AtomicBoolean ran = new AtomicBoolean();
        Thread game = new Thread(() -> new UIWithResultDeadlock<>(() -> ran.getAndSet(true)).execute());
        game.start();
        while (game.getState() != Thread.State.WAITING) Thread.sleep(1);
        Field latch = UIWithResultDeadlock.class.getDeclaredField("latch");
        latch.setAccessible(true);
        // Holding the latch object's monitor keeps the released thread from getting past any block
        // synchronized on it until the looper has run; ran staying false then shows the posted
        // call was dropped, not just late.
        synchronized (latch.get(null)) {
            ralnevo.beforeOnPause();
            // The looper reaches the posted call before the released thread removes it.
            Game.idle();
        }
        // Returns only if beforeOnPause released execute; otherwise the test hangs here.
        game.join();
        assertFalse(ran.get());
    }

    @Test
    public void commandsAreRoutedByPluginName() throws Exception {
        Game.start();
        assertEquals("3", Game.call("iap", "getVersion", "{}").getString("version"));
        assertEquals("15.0.0", Game.call("google_analytics", "getVersion", "{}").getString("version"));
        // An unknown plugin and unparsable params each get a fixed error string rather than an
        // exception.
        assertEquals("{\"error\":\"SDK not found\"}", ralnevo.callCommand("unknown", "getVersion", "{}"));
        assertEquals("{\"error\":\"Parsing Error\"}", ralnevo.callCommand("iap", "getVersion", "{not json"));
    }

    @Test
    public void raisedEventsReachTheEngine() throws Exception {
        Game.start();
        assertTrue(ralnevo.raiseRalneVoEvent("game", "onTest", new JSONObject("{\"n\":1}")));
        assertEquals(1, ShadowRalnevoEngine.last("game", "onTest").getInt("n"));
        // A null plugin name returns false and records nothing, which is why the count below stays
        // at 1.
        assertFalse(ralnevo.raiseRalneVoEvent(null, "onTest", new JSONObject()));
        assertEquals(1, ShadowRalnevoEngine.count("game", "onTest"));
    }

    @Test
    public void storeMetadataComesFromTheManifest() {
        Game.start();
        assertEquals("google_play", ralnevo.getStoreMetadata());
    }
}
