// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
// The AdMob network's own adapter: its class keys the network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
