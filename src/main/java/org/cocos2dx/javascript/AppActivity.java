/*
 * Acts as the activity Android launches for the game. On every creation it records the launching
 * intent's extraParams string, registers the plugin set with ralnevo once per process, and then
 * calls ralnevo.init with itself. Every lifecycle callback, back press and activity result is
 * passed on to ralnevo. For pause, stop and destroy, ralnevo is told both before and after the
 * platform's own handling. Start, resume and activity results reach ralnevo only after super,
 * while the back press reaches ralnevo before super.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.galdetia.lib.ralnevo_FirebaseMessaging;
import org.galdetia.lib.ralnevo_InAppBilling;
import org.ralnevo.lib.admob.ralnevo_Admob;
import org.ralnevo.lib.admob_chartboost.ralnevo_Admob_Chartboost;
import org.ralnevo.lib.admob_supersonic.ralnevo_Admob_Supersonic;
import org.ralnevo.lib.appsflyer.ralnevo_AppsFlyer;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.ga.ralnevo_GoogleAnalytics;
import org.ralnevo.lib.network_connection.ralnevo_NetworkConnection;
import org.ralnevo.lib.ralnevo_FirebaseDynamicLink;
import org.ralnevo.lib.ralnevo_FirebaseRemoteConfig;
import org.ralnevo.lib.supersonic.ralnevo_Supersonic;
import org.ralnevo.lib.supersonic_unity_ads.ralnevo_Supersonic_Unity_Ads;

/**
 * The game's activity, the one Android launches. It registers every plugin with ralnevo, hands
 * the ad adapters to their plugins, and forwards the lifecycle to ralnevo.
 */
public class AppActivity extends Cocos2dxActivity {

    /** The "extraParams" extra of the intent that started the activity, such as a notification's. */
    private static String extraParams;

    /** ralnevo's plugin list lives as long as the process: each plugin is registered once. */
    private static boolean pluginsRegistered;

    /**
     * Returns the value captured by the most recent onCreate, not the first one, and it is null
     * when that intent carried no such extra.
     */
    public static String getExtraParams() {
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, so relaunching from another intent replaces the previous
        // value.
        extraParams = getIntent().getStringExtra("extraParams");
        // The flag is static, so recreating the activity, as on rotation, skips registration while
        // init still runs with the new instance; without it registerPlugins would build and add a
        // second set of plugins.
        if (!pluginsRegistered) {
            // The flag is set before registering, so if registration throws partway it is not
            // retried in this process.
            pluginsRegistered = true;
            registerPlugins();
        }
        // Called after registration on every creation, always with the current activity instance.
        ralnevo.init(this);
    }

    private static void registerPlugins() {
        ralnevo.addInvokation(new ralnevo_InAppBilling());
        ralnevo.addInvokation(new ralnevo_FirebaseMessaging());

        // The admob plugin gets its two mediation adapters before it is registered; AdmobTest
        // expects Chartboost at adapters index 0 and Supersonic at index 1, so this order matters.
        ralnevo_Admob admob = new ralnevo_Admob();
        admob.addAdapter(new ralnevo_Admob_Chartboost());
        admob.addAdapter(new ralnevo_Admob_Supersonic());
        ralnevo.addInvokation(admob);

        ralnevo.addInvokation(new ralnevo_AppsFlyer());
        ralnevo.addInvokation(new ralnevo_GoogleAnalytics());
        ralnevo.addInvokation(new ralnevo_NetworkConnection());
        ralnevo.addInvokation(new ralnevo_FirebaseDynamicLink());
        ralnevo.addInvokation(new ralnevo_FirebaseRemoteConfig());

        // Unlike admob, this adapter goes straight into the plugin's public adapters list instead
        // of through an add method.
        ralnevo_Supersonic supersonic = new ralnevo_Supersonic();
        supersonic.adapters.add(new ralnevo_Supersonic_Unity_Ads());
        ralnevo.addInvokation(supersonic);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ralnevo.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ralnevo.onResume();
    }

    @Override
    protected void onPause() {
        // Plugins are notified on both sides of the platform pause, so they can act before and
        // after the activity's own handling.
        ralnevo.beforeOnPause();
        super.onPause();
        ralnevo.onPause();
    }

    @Override
    protected void onStop() {
        ralnevo.beforeOnStop();
        super.onStop();
        ralnevo.onStop();
    }

    @Override
    protected void onDestroy() {
        ralnevo.beforeOnDestroy();
        super.onDestroy();
        ralnevo.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ralnevo.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ralnevo.onActivityResult(requestCode, resultCode, data);
    }
}
