// Stand-in for the IronSource SDK (ad services are not rebuilt here): see IronSource.
// validateIntegration checks the app's manifest permissions and logs what it checked.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        for (String permission : new String[] {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"}) {
            boolean granted = activity.getPackageManager().checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            Log.i("IronSourceStandIn", "IntegrationHelper " + permission + " - " + (granted ? "VERIFIED" : "MISSING"));
        }
    }
}
