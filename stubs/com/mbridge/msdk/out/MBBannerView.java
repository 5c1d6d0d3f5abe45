// Stand-in for the Mintegral SDK's banner view. Mintegral has no ad for this app: every load answers onLoadFailed with
// "EXCEPTION_RETURN_EMPTY" on the main thread, and the view stays empty.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout
{
	private MBridgeIds ids;
	private BannerAdListener listener;
	private int refreshTime;

	public MBBannerView(Context context)
	{
		super(context);
	}

	public void init(BannerSize size, String placementId, String unitId) { ids = new MBridgeIds(placementId, unitId); }
	public void setRefreshTime(int seconds) { refreshTime = seconds; }
	public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onLoadFailed(ids, "EXCEPTION_RETURN_EMPTY");
		});
	}

	public String getCreativeIdWithUnitId() { return null; }
	public void onPause() {}
	public void onResume() {}
	public void release() { listener = null; }
}
