// Stand-in for the Google Mobile Ads SDK's query info (the bidding signals of a request). Without Google's SDK no
// signals can be made here: every generation answers onFailure("Internal error.") on the main thread.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

public abstract class QueryInfo
{
	public abstract String getQuery();

	public static void generate(Context context, AdFormat format, AdRequest request, String adUnitId, QueryInfoGenerationCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("Internal error."));
	}
}
