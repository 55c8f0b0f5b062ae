// Stand-in for the AdMob SDK (ad services are not rebuilt here): a test network that always fills.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
