// Stand-in for the ironSource SDK (demand-only mode). ironSource has no ad for this app: every banner or rewarded load
// answers its listener's load-failed call with "No ads to show" (509) on the main thread; no rewarded video ever
// becomes available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class IronSource
{
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static String appKey;
	private static String userId;
	private static ISDemandOnlyRewardedVideoListener rewardedListener;

	private static IronSourceError noAds()
	{
		return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show");
	}

	/**
	 * Only stores the key; ironSource initialises its demand-only mode here.
	 */
	public static void initISDemandOnly(Context context, String key) { appKey = key; }
	public static String getAppKey() { return appKey; }
	public static void setUserId(String id) { userId = id; }

	public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size)
	{
		return new ISDemandOnlyBannerLayout(activity, size);
	}

	public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId)
	{
		MAIN.post(() -> {
			if (banner.getBannerDemandOnlyListener() != null) banner.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, noAds());
		});
	}

	/**
	 * Does nothing here, while ironSource destroys the banner of that instance.
	 */
	public static void destroyISDemandOnlyBanner(String instanceId) {}

	public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) { rewardedListener = listener; }

	public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId)
	{
		MAIN.post(() -> {
			if (rewardedListener != null) rewardedListener.onRewardedVideoAdLoadFailed(instanceId, noAds());
		});
	}

	public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) { return false; }

	/**
	 * Always answers a show failure with the 509 error, as nothing is ever loaded.
	 */
	public static void showISDemandOnlyRewardedVideo(String instanceId)
	{
		MAIN.post(() -> {
			if (rewardedListener != null) rewardedListener.onRewardedVideoAdShowFailed(instanceId, noAds());
		});
	}
}
