// Stand-in for Huawei Ads' global settings: initialisation, mute flag and request options.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds
{
	private static RequestOptions requestOptions = new RequestOptions.Builder().build();
	private static boolean videoMuted;

	public static void init(Context context) {}
	public static void setVideoMuted(boolean muted) { videoMuted = muted; }
	public static RequestOptions getRequestOptions() { return requestOptions; }
	public static void setRequestOptions(RequestOptions options) { requestOptions = options; }
}
