// Stand-in for the AppLovin SDK's rewarded interstitial. AppLovin has no ad for this app: every preload answers
// failedToReceiveAd(NO_FILL, 204) on the main thread, and show() has nothing to show.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial
{
	public final String zoneId;

	private AppLovinIncentivizedInterstitial(String zoneId)
	{
		this.zoneId = zoneId;
	}

	public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk)
	{
		return new AppLovinIncentivizedInterstitial(zoneId);
	}

	public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk)
	{
		return new AppLovinIncentivizedInterstitial(null);
	}

	public void preload(AppLovinAdLoadListener listener)
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(AppLovinErrorCodes.NO_FILL));
	}

	public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
			AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {}
}
