package org.ralnevo.lib.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;

/**
 * This is GooglePlay google IAP validation callback listener for AppsFlyer SDK
 */

class ralnevo_AppsFlyerIAPValidationListener implements AppsFlyerInAppPurchaseValidatorListener {

    /**
     * Only logs. Validation results are not raised as ralnevo events.
     */
    @Override
    public void onValidateInApp() {

        Log.d("cocos2d-x", "[AppsFlyer] IAP validation success");
    }

    /**
     * The error text is not included in the log line.
     */
    @Override
    public void onValidateInAppFailure(String error) {

        Log.d("cocos2d-x", "[AppsFlyer] IAP validation failed");
    }
}
