// Stand-in for Huawei Ads' reward.
package com.huawei.hms.ads.reward;

public interface Reward
{
	String getName();
	int getAmount();
}
