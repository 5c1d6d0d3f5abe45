// Stand-in for InMobi's interstitial. InMobi has no ad for this app: every load answers onAdLoadFailed with NO_FILL
// on the main thread, so it never gets ready.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial
{
	public final long placementId;
	private final InterstitialAdEventListener listener;
	String contentUrl;
	String keywords;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener)
	{
		this.placementId = placementId;
		this.listener = listener;
	}

	public void setContentUrl(String url) { contentUrl = url; }
	public void setKeywords(String value) { keywords = value; }

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(this,
				new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "Ad request successful but no ad served.")));
	}

	public boolean isReady() { return false; }
	public void show() {}
}
