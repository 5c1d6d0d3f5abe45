// Stand-in for AppLovin MAX's native ad loader. MAX has no ad for this app: every load answers onNativeAdLoadFailed
// with "No Fill" (204) on the main thread, so there is never an ad to render.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader
{
	private final String adUnitId;
	private MaxNativeAdListener listener;

	public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context)
	{
		this.adUnitId = adUnitId;
	}

	public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onNativeAdLoadFailed(adUnitId, MaxError.NO_FILL);
		});
	}

	public boolean render(MaxNativeAdView view, MaxAd ad) { return false; }

	public void destroy(MaxAd ad) {}

	public void destroy() { listener = null; }
}
