// Stand-in for Huawei Ads' rewarded status listener.
package com.huawei.hms.ads.reward;

public abstract class RewardAdStatusListener
{
	public void onRewardAdOpened() {}
	public void onRewardAdClosed() {}
	public void onRewardAdFailedToShow(int errorCode) {}
	public void onRewarded(Reward reward) {}
}
