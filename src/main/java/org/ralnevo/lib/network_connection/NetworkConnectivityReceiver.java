/*
 * Forwards each connectivity broadcast to the owning network-connection plugin, which re-reads the
 * active network and raises an event only when the connected state changed.
 */
package org.ralnevo.lib.network_connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkConnectivityReceiver extends BroadcastReceiver
{

    private ralnevo_NetworkConnection connection;

    public NetworkConnectivityReceiver(ralnevo_NetworkConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("NetworkConnectivity", "onReceive");
        connection.refreshConnectionStatus();
    }
}
