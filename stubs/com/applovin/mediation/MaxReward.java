// Stand-in for AppLovin MAX's reward.
package com.applovin.mediation;

public interface MaxReward
{
	String getLabel();
	int getAmount();
}
