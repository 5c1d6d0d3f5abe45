// Stand-in for the Google Mobile Ads SDK's rewarded ad. Google has no ad for this app: every load answers "No fill."
// (code 3) through the callback's onAdFailedToLoad, on the main thread, so no RewardedAd is ever handed out.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedAd
{
	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
				new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
	}

	public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
	public abstract FullScreenContentCallback getFullScreenContentCallback();
	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
	public abstract ServerSideVerificationOptions getServerSideVerificationOptions();
	public abstract void setServerSideVerificationOptions(ServerSideVerificationOptions options);
	public abstract void setOnPaidEventListener(OnPaidEventListener listener);
	public abstract ResponseInfo getResponseInfo();
}
