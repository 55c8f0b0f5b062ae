// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here): see AppsFlyerLib.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
