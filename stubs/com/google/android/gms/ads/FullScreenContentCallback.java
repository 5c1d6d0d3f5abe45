// Stand-in for the Google Mobile Ads SDK's full screen content callback.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
	public void onAdClicked() {}
	public void onAdDismissedFullScreenContent() {}
	public void onAdFailedToShowFullScreenContent(AdError error) {}
	public void onAdShowedFullScreenContent() {}
	public void onAdImpression() {}
}
