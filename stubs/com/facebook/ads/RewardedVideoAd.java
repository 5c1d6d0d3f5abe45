// Stand-in for Meta Audience Network's rewarded video. Meta has no ad for this app: every load (with a bid or not)
// answers "No fill" (1001) through the listener's onError, on the main thread; so the ad is never loaded and show()
// does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad
{
	private final String placementId;

	public RewardedVideoAd(Context context, String placementId)
	{
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() { return placementId; }

	public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }

	public void loadAd(LoadConfig config)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (config.listener != null) config.listener.onError(this, AdError.NO_FILL);
		});
	}

	public boolean isAdLoaded() { return false; }

	public boolean show() { return false; }

	@Override
	public void destroy() {}

	public static class LoadConfig
	{
		final RewardedVideoAdListener listener;

		LoadConfig(RewardedVideoAdListener listener) { this.listener = listener; }
	}

	public static class LoadConfigBuilder
	{
		private RewardedVideoAdListener listener;

		public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener)
		{
			this.listener = listener;
			return this;
		}

		public LoadConfigBuilder withBid(String bid)
		{
			return this;
		}

		public LoadConfig build() { return new LoadConfig(listener); }
	}
}
