// Stand-in for the Mintegral SDK's splash (app open) ad. Mintegral has no ad for this app: every preload answers
// onLoadFailed with "EXCEPTION_RETURN_EMPTY" on the main thread, so it never gets ready.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MBSplashHandler
{
	private final MBridgeIds ids;
	private MBSplashLoadListener loadListener;
	private MBSplashShowListener showListener;

	public MBSplashHandler(String placementId, String unitId)
	{
		ids = new MBridgeIds(placementId, unitId);
	}

	public void setSplashLoadListener(MBSplashLoadListener listener) { loadListener = listener; }
	public void setSplashShowListener(MBSplashShowListener listener) { showListener = listener; }

	public void preLoad()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (loadListener != null) loadListener.onLoadFailed(ids, "EXCEPTION_RETURN_EMPTY", 1);
		});
	}

	public boolean isReady() { return false; }
	public void show(Activity activity) {}
	public String getCreativeIdWithUnitId() { return null; }
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() { loadListener = null; showListener = null; }
}
