// Stand-in for the Google Mobile Ads SDK's banner listener.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded() {}
	public void onAdFailedToLoad(LoadAdError error) {}
	public void onAdClicked() {}
	public void onAdImpression() {}
	public void onAdOpened() {}
	public void onAdClosed() {}
}
