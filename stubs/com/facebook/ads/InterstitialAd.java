// Stand-in for Meta Audience Network's interstitial. Meta has no ad for this app: every load (with a bid or not)
// answers "No fill" (1001) through the listener's onError on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private final String placementId;

	public InterstitialAd(Context context, String placementId)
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

	public boolean show() { return false; }

	@Override
	public void destroy() {}

	public static class LoadConfig
	{
		final InterstitialAdListener listener;

		LoadConfig(InterstitialAdListener listener) { this.listener = listener; }
	}

	public static class LoadConfigBuilder
	{
		private InterstitialAdListener listener;

		public LoadConfigBuilder withAdListener(InterstitialAdListener listener) { this.listener = listener; return this; }
		public LoadConfigBuilder withBid(String bid) { return this; }
		public LoadConfig build() { return new LoadConfig(listener); }
	}
}
