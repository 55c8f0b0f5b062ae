// The host's start: launches AppActivity under Robolectric, as Android launches it, and prints
// every event that reaches the engine stand-in. Run: see README.md.
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "org.cocos2dx.javascript.firebaseinitprovider");
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (String plugin : new String[] {"iap", "firebase_messaging", "admob", "appsflyer", "google_analytics",
                "network_connection", "firebase_dynamic_link", "firebase_remote_config", "supersonic"}) {
            System.out.println("[start] " + plugin + " getVersion -> " + ralnevo.callCommand(plugin, "getVersion", "{}"));
        }
        System.out.println("[start] network_connection isConnected -> " + ralnevo.callCommand("network_connection", "isConnected", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] AppActivity started; events received by the engine: " + ShadowRalnevoEngine.events.size());
    }
}
