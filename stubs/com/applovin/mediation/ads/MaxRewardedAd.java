// Stand-in for AppLovin MAX's rewarded ad. MAX has no ad for this app: every load answers onAdLoadFailed with
// "No Fill" (204) on the main thread, so the ad never gets ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd
{
	private final String adUnitId;
	private MaxRewardedAdListener listener;

	private MaxRewardedAd(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity)
	{
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.NO_FILL);
		});
	}

	public boolean isReady() { return false; }

	public void showAd() {}

	public void destroy() { listener = null; }
}
