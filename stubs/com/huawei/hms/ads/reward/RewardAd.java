// Stand-in for Huawei Ads' rewarded ad. Huawei has no ad for this app: every load answers onRewardAdFailedToLoad
// with NO_AD (3) on the main thread, so it never gets loaded.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd
{
	public final String adId;

	public RewardAd(Context context, String adId)
	{
		this.adId = adId;
	}

	public void loadAd(AdParam param, RewardAdLoadListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onRewardAdFailedToLoad(AdParam.ErrorCode.NO_AD));
	}

	public boolean isLoaded() { return false; }
	public void show(Activity activity, RewardAdStatusListener listener) {}
	public void pause() {}
	public void resume() {}
	public void destroy() {}
}
