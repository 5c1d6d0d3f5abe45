// Stand-in for Prebid Mobile's rewarded video ad unit. The Prebid server has no bid for this app: every fetch
// completes with NO_BIDS, on the main thread, and leaves the request as it was.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAdUnit
{
	public final String configId;
	VideoParameters videoParameters;

	public RewardedVideoAdUnit(String configId)
	{
		this.configId = configId;
	}

	public void setVideoParameters(VideoParameters value) { videoParameters = value; }

	public void fetchDemand(Object adRequest, OnCompleteListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS));
	}
}
