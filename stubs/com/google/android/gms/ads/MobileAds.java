// Stand-in for the Google Mobile Ads SDK's global settings: it keeps the mute flag and request configuration.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	private static boolean muted;
	private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

	public static void initialize(Context context) {}

	public static void setAppMuted(boolean mute) { muted = mute; }

	public static RequestConfiguration getRequestConfiguration() { return configuration; }

	public static void setRequestConfiguration(RequestConfiguration value) { configuration = value; }
}
