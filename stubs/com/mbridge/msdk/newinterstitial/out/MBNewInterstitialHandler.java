// Stand-in for the Mintegral SDK's interstitial. Mintegral has no ad for this app: every load answers
// onResourceLoadFail with "EXCEPTION_RETURN_EMPTY" on the main thread, so it never gets ready.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;

public class MBNewInterstitialHandler
{
	private final MBridgeIds ids;
	private NewInterstitialListener listener;
	private int mute;

	public MBNewInterstitialHandler(Context context, String placementId, String unitId)
	{
		ids = new MBridgeIds(placementId, unitId);
	}

	public void playVideoMute(int mute) { this.mute = mute; }
	public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onResourceLoadFail(ids, "EXCEPTION_RETURN_EMPTY");
		});
	}

	public boolean isReady() { return false; }
	public void show() {}
	public String getCreativeIdWithUnitId() { return null; }
}
