// Stand-in for AppLovin MAX's rewarded ad listener.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener
{
	void onUserRewarded(MaxAd ad, MaxReward reward);
}
