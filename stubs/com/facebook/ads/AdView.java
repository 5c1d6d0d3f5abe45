// Stand-in for Meta Audience Network's banner view. Meta has no ad for this app: every load (with a bid or not)
// answers "No fill" (1001) through the listener's onError on the main thread, and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad
{
	private final String placementId;
	public final AdSize size;

	public AdView(Context context, String placementId, AdSize size)
	{
		super(context);
		this.placementId = placementId;
		this.size = size;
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

	@Override
	public void destroy() {}

	public static class LoadConfig
	{
		final AdListener listener;

		LoadConfig(AdListener listener) { this.listener = listener; }
	}

	public static class LoadConfigBuilder
	{
		private AdListener listener;

		public LoadConfigBuilder withAdListener(AdListener listener) { this.listener = listener; return this; }
		public LoadConfigBuilder withBid(String bid) { return this; }
		public LoadConfig build() { return new LoadConfig(listener); }
	}
}
