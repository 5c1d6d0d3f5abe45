// Stand-in for the Mintegral SDK's reward info.
package com.mbridge.msdk.out;

public class RewardInfo
{
	public final boolean isCompleteView;

	public RewardInfo(boolean isCompleteView)
	{
		this.isCompleteView = isCompleteView;
	}
}
