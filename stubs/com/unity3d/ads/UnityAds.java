// Stand-in for Unity Ads. Unity has no ad for this app: every load answers onUnityAdsFailedToLoad with NO_FILL, and
// every show onUnityAdsShowFailure with NOT_READY, on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds
{
	public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }
	public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR }
	public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static String gameId;

	public static void initialize(Context context, String id) { gameId = id; }
	public static boolean isInitialized() { return gameId != null; }
	public static String getGameId() { return gameId; }

	public static void load(String placementId, IUnityAdsLoadListener listener)
	{
		MAIN.post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId));
	}

	public static void show(Activity activity, String placementId, IUnityAdsShowListener listener)
	{
		MAIN.post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready"));
	}
}
