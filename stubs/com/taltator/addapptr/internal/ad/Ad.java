// Stand-in for the mediation layer's ad base class: one network adapter's ad. The layer's caller sets the config,
// targeting and interaction listener, loads it through the load() of its format (BannerAd, FullscreenAd, NativeAd),
// then shows and unloads it; the adapter reports through the notify* calls, which reach that listener.
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.AATKitNetworkImpression;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.PriceInfo;
import com.taltator.addapptr.internal.config.AdConfig;
import com.taltator.addapptr.internal.module.TargetingInformation;

public abstract class Ad
{
	// What an ad tells the layer
	public interface Listener
	{
		void onAdLoaded(Ad ad);
		void onAdFailedToLoad(Ad ad, String message);
		void onAdShown(Ad ad);
		void onAdClicked(Ad ad);
		void onPauseForAd(Ad ad);
		void onUserEarnedIncentive(Ad ad, AATKitReward reward);
		void onNetworkImpression(Ad ad, AATKitNetworkImpression impression);
		void onAdDismissed(Ad ad);
	}

	public static class Price
	{
		public final double value;
		public final PriceInfo.Currency currency;

		public Price(double value, PriceInfo.Currency currency)
		{
			this.value = value;
			this.currency = currency;
		}

		public Price(float value, PriceInfo.Currency currency)
		{
			this((double) value, currency);
		}
	}

	public static class SupplyChainData
	{
		public final String accountId;

		public SupplyChainData(String accountId)
		{
			this.accountId = accountId;
		}
	}

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private AdConfig config;
	private Activity activity;
	private TargetingInformation targetingInformation;
	private SupplyChainData supplyChainData;
	private boolean muteVideoAds;
	private Listener interactionListener;
	private boolean loaded;

	public AdConfig getConfig() { return config; }
	public Activity getActivity() { return activity; }
	public TargetingInformation getTargetingInformation() { return targetingInformation; }
	public void setTargetingInformation(TargetingInformation info) { targetingInformation = info; }
	public SupplyChainData getSupplyChainData() { return supplyChainData; }
	public void setSupplyChainData(SupplyChainData data) { supplyChainData = data; }
	public boolean isMuteVideoAds() { return muteVideoAds; }
	public void setMuteVideoAds(boolean mute) { muteVideoAds = mute; }
	public Listener getInteractionListener() { return interactionListener; }
	public void setInteractionListener(Listener listener) { interactionListener = listener; }

	// Called by the formats' load() before the adapter's loadInternal
	protected void prepare(Activity activity, AdConfig config)
	{
		this.activity = activity;
		this.config = config;
		loaded = false;
	}

	public boolean show()
	{
		return showInternal();
	}

	public void unload()
	{
		loaded = false;
		unloadInternal();
	}

	protected boolean showInternal() { return false; }
	protected void unloadInternal() {}
	public void pause() {}
	public void resume(Activity activity) { this.activity = activity; }
	public String getAdditionalInfo() { return null; }
	public Price getPrice() { return null; }
	public AdConfig getConfigForReporting() { return config; }
	public boolean isReady() { return loaded; }
	public boolean isExpired() { return false; }
	protected boolean shouldClearInteractionListener() { return true; }

	protected void notifyListenerThatAdWasLoaded()
	{
		loaded = true;
		if (interactionListener != null) interactionListener.onAdLoaded(this);
	}

	protected void notifyListenerThatAdFailedToLoad(String message)
	{
		loaded = false;
		if (interactionListener != null) interactionListener.onAdFailedToLoad(this, message);
	}

	protected void notifyListenerThatAdIsShown()
	{
		if (interactionListener != null) interactionListener.onAdShown(this);
	}

	protected void notifyListenerThatAdWasClicked()
	{
		if (interactionListener != null) interactionListener.onAdClicked(this);
	}

	protected void notifyListenerPauseForAd()
	{
		if (interactionListener != null) interactionListener.onPauseForAd(this);
	}

	protected void notifyListenerThatUserEarnedIncentive(AATKitReward reward)
	{
		if (interactionListener != null) interactionListener.onUserEarnedIncentive(this, reward);
	}

	protected void notifyListenerNetworkImpression(AATKitNetworkImpression impression)
	{
		if (interactionListener != null) interactionListener.onNetworkImpression(this, impression);
	}

	// The ad's screen is gone: the layer resumes. The listener is dropped unless the adapter still waits for a reward.
	protected void fallbackNotifyListenerThatAdWasDismissed()
	{
		loaded = false;
		Listener listener = interactionListener;
		if (shouldClearInteractionListener()) interactionListener = null;
		if (listener != null) listener.onAdDismissed(this);
	}
}
