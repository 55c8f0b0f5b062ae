/*
 * Tracks whether the device has a connected active network and reports each change to the engine.
 * init reads the current state and then subscribes to changes. On API 24 and above it uses a
 * ConnectivityManager network callback; below that it uses a CONNECTIVITY_ACTION broadcast
 * receiver. Both paths call refreshConnectionStatus, which compares against the cached flag and,
 * only on a change, raises "onStatusChanged" and notifies the core. The "isConnected" command
 * answers from the cached flag, and onDestroy unregisters whichever listener init registered.
 */
package org.ralnevo.lib.network_connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_NetworkConnection implements ralnevo_plugin {

	String pluginName = "network_connection";

	/**
	 * Cached state: set in init, rewritten by refreshConnectionStatus, and read by callCommand.
	 */
	boolean connected = false;

	private ConnectivityManager connectivityManager;
	private ConnectivityManager.NetworkCallback networkCallback = null;
	private NetworkConnectivityReceiver receiver = null;

	private WeakReference<Activity> activityRef = null;

	@Override
	public void init(Activity activity)
	{
		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		// The initial state is stored without raising an event, so it becomes the baseline that
		// the first change is compared against.
		connected = activeNetwork != null && activeNetwork.isConnected();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			//only API >= 24
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Reuses one callback object across repeated init calls instead of building a new
				// one each time.
				if (networkCallback == null) {
					networkCallback = new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							refreshConnectionStatus();
							Log.d(pluginName, "NetworkConnection status isConnected=" + connected);
						}

						@Override
						public void onLost(Network network) {
							refreshConnectionStatus();
							Log.d(pluginName, "NetworkConnection status isConnected=" + connected);
						}
					};
				}
				// The empty request matches networks broadly; the callbacks ignore the Network
				// passed in and re-read the active network, since losing one network can leave
				// another one active.
				connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
			}
		} else {
			// older API levels use the connectivity broadcast
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			if (receiver == null) {
				receiver = new NetworkConnectivityReceiver(this);
			}
			// The receiver is registered on this activity, so it has to be unregistered through
			// the same activity in onDestroy.
			activity.registerReceiver(receiver, filter);
		}

		// A weak reference lets the activity be collected; if it has been, onDestroy skips
		// unregistering the receiver.
		activityRef = new WeakReference<>(activity);
	}

	public final void refreshConnectionStatus() {
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		boolean oldConnectedState = connected;
		connected = netInfo != null && netInfo.isConnected();

		// Only a real transition is reported: false to true raises the event, while a second
		// "connected" with true to true is dropped.
		if (oldConnectedState != connected) {
			JSONObject status = new JSONObject();
			try {
				// The flag is sent as an integer, 1 or 0, not as a JSON boolean.
				status.put("connected", connected ? 1 : 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d(pluginName, "raise onStatusChanged with status " + connected);

			ralnevo.raiseRalneVoEvent(pluginName, "onStatusChanged", status);
            ralnevo.reportConnectionStatusChanged(connected);
		}
	}

	/**
	 * Get the name of this plugin.
	 * @return The name of this plugin.
	 */
	@Override
	public String getName() {
		return pluginName;
	}

	@Override
	public boolean callCommand(String methodName, JSONObject parameters, JSONObject result) {
		try {
			// Other command names leave the result untouched and still return true.
			if(methodName.equals("isConnected")) {
				result.put("connected", (connected  ? 1 : 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Uses the same SDK check as init, so it unregisters the same kind of listener that init
		// registered; it relies on init having run first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
		} else {
			Activity activity = activityRef.get();
			if (activity != null) {
				activity.unregisterReceiver(receiver);
			}
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
    public boolean onBackPressed() {
        return false;
    }

	@Override
	public void onConncectionStatusChanged(boolean connectionStatus) {

	}
}
