/*
 * Static hub between the native game layer and the Java plugins. Plugins are registered with
 * addInvokation before init, which stores the activity that plugins and adapters read through
 * getActivity and then initializes each plugin. callCommand routes JSON commands to a plugin by
 * name, and raiseRalneVoEvent sends plugin events back through the native method. The lifecycle
 * methods fan out to every plugin while toggling UIWithResultDeadlock.ignore. The class also keeps
 * the registry of bound native views that ralnevoNativeViewUtilities reads.
 */
package org.ralnevo.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo {

	protected static String logTag = "ralnevo";
	private static Activity activity;
	private static String metaDataKey = "store";

	/**
	 * push inserts at the head, so plugins are visited in reverse registration order; if two
	 * plugins share a name, callCommand reaches the one added last.
	 */
	static LinkedList<ralnevo_plugin> plugins = new LinkedList<ralnevo_plugin>();

    /**
     * Keyed by the ids that bindNativeView returns; nothing in this class removes entries.
     */
    public static HashMap<Integer, ralnevoNativeView> nativeViewMap = new HashMap<Integer, ralnevoNativeView>();
    /**
     * Incremented for each new placement, so ids start at 0 and are not reused.
     */
    private static int nextViewId = 0;

    public static boolean hack_IronSourceFirstRun = false;

    public static void addInvokation(ralnevo_plugin plugin) {
		plugins.push(plugin);
	}

	/**
	 * Plugins added after this call are not initialized by it.
	 */
	public static void init(Activity mainActivity) {
		activity = mainActivity;
		for (ralnevo_plugin plugin : plugins) {
			plugin.init(mainActivity);
		}
	}

	public static String callCommand(String pluginName, String command, String params) {
		try {
			// params must be JSON object text, or the reply is the Parsing Error object. Example:
			// callCommand("appsflyer", "getAppsFlyerUID", "{}") returns that plugin's result
			// object holding appsflyer_uid.
			JSONObject p = new JSONObject(params);
			JSONObject r = new JSONObject();
			for (ralnevo_plugin plugin : plugins) {
				if (plugin.getName().equals(pluginName)) {
					// The plugin's boolean is ignored, so a failed command still returns whatever
					// r holds, often {}.
					plugin.callCommand(command, p, r);
					return r.toString();
				}
			}
			return "{\"error\":\"SDK not found\"}";
		} catch (JSONException e) {
			return "{\"error\":\"Parsing Error\"}";
		}
	}

	/**
	 * Returns false only when a name is null; otherwise the data is passed to native code as JSON
	 * text.
	 */
	public static boolean raiseRalneVoEvent(String sdkName, String eventName, JSONObject eventData) {

		if ((sdkName == null) || (eventName == null))
			return false;

		nativeRaiseRalneVoEvent(sdkName, eventName, eventData.toString());

		return true;
	}


    private static native void nativeRaiseRalneVoEvent(String sdkName, String eventName, String eventData);

    public static void reportConnectionStatusChanged(boolean isConnected){
        for(ralnevo_plugin plugin : plugins){
            if(plugin != null){
                plugin.onConncectionStatusChanged(isConnected);
            }
        }
    }

    public static int bindNativeView(View view, String placement, IRalnevoNativeViewListener nativeViewListener) {

        Log.d(logTag, "binding native view");

        // A linear scan by placement: a placement that is already bound returns its existing id,
        // and the new view and listener are not stored.
        for (Map.Entry<Integer, ralnevoNativeView> e : nativeViewMap.entrySet()){
            ralnevoNativeView nativeView = e.getValue();
            if (nativeView.placement.equals(placement)){
                Log.d(logTag, "placement already binded, returning its id");
                return nativeView.id;
            }
        }

		int id = ralnevo.nextViewId++;
		ralnevoNativeView nativeView = new ralnevoNativeView(id, view, placement, nativeViewListener);

		nativeViewMap.put(id, nativeView);
		return id;
	}

	public static boolean releaseNativeView(int id) {
        Log.d(logTag, "releaseNativeView id: " + String.valueOf(id));
		try {

			// Calls the listener's remove but keeps the map entry, so the id still resolves and a
			// later bindNativeView for the same placement returns it; an exception from remove
			// gives false.
			if (nativeViewMap.containsKey(id)){
				nativeViewMap.get(id).listener.remove();
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static ViewGroup getRootView() {
		return (ViewGroup) ralnevo.getActivity().getWindow().getDecorView().getRootView();
	}

	/**
	 * Every plugin receives the result whatever an earlier one returned, and this method always
	 * reports false.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ralnevo_plugin plugin : plugins) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	/**
	 * Each on* method clears ignore before its fan-out, so UIWithResultDeadlock.execute runs
	 * callables again after a before* method blocked them.
	 */
	public static void onStart() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = false;
        }
        for (ralnevo_plugin plugin : plugins) {
			plugin.onStart();
		}
	}

	public static void onStop() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = false;
        }
        for (ralnevo_plugin plugin : plugins) {
			plugin.onStop();
		}
	}

	public static void onResume() {

        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = false;
        }

        /*
            Hack for IronSource: lets the IronSource adapter forward the next pause/resume once
         */
        hack_IronSourceFirstRun = true;

        for (ralnevo_plugin plugin : plugins) {
            plugin.onResume();
        }
    }

	public static void onPause() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = false;
        }

        /*
            Hack for IronSource: lets the IronSource adapter forward the next pause/resume once
         */
        hack_IronSourceFirstRun = true;

        for (ralnevo_plugin plugin : plugins) {
            plugin.onPause();
        }
	}

	public static void onDestroy() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = false;
        }
        for (ralnevo_plugin plugin : plugins) {
			plugin.onDestroy();
		}
	}

	/**
	 * Sets ignore first, so no new execute starts, then aborts one whose task has not begun
	 * running yet.
	 */
	public static void beforeOnPause() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = true;
        }
        UIWithResultDeadlock.abort();
	}

	public static void beforeOnDestroy() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = true;
        }
        UIWithResultDeadlock.abort();
    }

    public static void beforeOnStop() {
        synchronized (UIWithResultDeadlock.ignore) {
            UIWithResultDeadlock.ignore[0] = true;
        }
        UIWithResultDeadlock.abort();
    }

	/**
	 * Every plugin sees the back press even if an earlier one handled it, and false is always
	 * returned.
	 */
	public static boolean onBackPressed() {

		for(ralnevo_plugin plugin : plugins){
			plugin.onBackPressed();
		}

		return false;
	}


    /**
     * Reads the manifest meta-data value stored under the store key. A missing key, a missing
     * meta-data bundle (caught as NullPointerException) or any other failure yields the empty
     * string, and the failures are logged.
     */
    public static String getStoreMetadata() {

        String storeValue = null;

        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            storeValue = bundle.getString(metaDataKey);

        }
        catch(PackageManager.NameNotFoundException nameNotFoundEx) {
            Log.e("cocos2d-x", "[ralnevo] Failed to load meta-data, NameNotFound: " + nameNotFoundEx.getMessage());
        }
        catch(NullPointerException npEx) {
            Log.e("cocos2d-x", "[ralnevo] Failed to load meta-data, NullPointer: " + npEx.getMessage());
        }
        catch(Exception ex) {
            Log.e("cocos2d-x", "[ralnevo] Failed to load meta-data, Exception: " + ex.getMessage());
        }

        if (storeValue == null)
            return "";
        else
            return storeValue;
    }
}
