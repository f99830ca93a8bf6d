// Stand-in for AdMob's RewardItem (play-services-ads): amount and type of a reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
