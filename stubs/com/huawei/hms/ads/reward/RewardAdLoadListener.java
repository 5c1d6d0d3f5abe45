// Stand-in for Huawei Ads' rewarded load listener.
package com.huawei.hms.ads.reward;

public abstract class RewardAdLoadListener
{
	public void onRewardedLoaded() {}
	public void onRewardAdFailedToLoad(int errorCode) {}
}
