// Stand-in for the Mintegral SDK's splash load listener.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener
{
	void onLoadSuccessed(MBridgeIds ids, int type);
	void onLoadFailed(MBridgeIds ids, String reason, int type);
	void isSupportZoomOut(MBridgeIds ids, boolean supported);
}
