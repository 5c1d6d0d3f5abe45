// Stand-in for the Google Mobile Ads SDK's banner view. Google has no ad for this app: every load answers the
// listener's onAdFailedToLoad with "No fill." (3) on the main thread, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String value) { adUnitId = value; }
	public void setAdSize(AdSize value) { adSize = value; }
	public void setAdListener(AdListener value) { adListener = value; }

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null)
				adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
		});
	}

	public void pause() {}
	public void resume() {}
	public void destroy() { adListener = null; }
}
