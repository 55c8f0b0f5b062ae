// Stand-in for the Chartboost SDK (an ad service, not rebuilt here): its static lifecycle calls
// and the data-collection restriction keep their state, and each is logged under
// "ChartboostStandIn".
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Chartboost {
    private static final String TAG = "ChartboostStandIn";
    private static String lifecycleState = "none";
    private static boolean dataCollectionRestricted;

    private static void state(String state) {
        lifecycleState = state;
        Log.i(TAG, lifecycleState);
    }

    public static void onStart(Activity activity) {
        state("onStart");
    }

    public static void onResume(Activity activity) {
        state("onResume");
    }

    public static void onPause(Activity activity) {
        state("onPause");
    }

    public static void onStop(Activity activity) {
        state("onStop");
    }

    public static void onDestroy(Activity activity) {
        state("onDestroy");
    }

    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return false;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
        Log.i(TAG, "restrictDataCollection=" + dataCollectionRestricted);
    }
}
