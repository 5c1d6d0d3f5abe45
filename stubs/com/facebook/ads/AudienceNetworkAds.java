// Stand-in for Meta Audience Network's initialisation: initialising marks the SDK initialised.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
	private static boolean initialized;

	public static boolean isInitialized(Context context)
	{
		return initialized;
	}

	public static InitSettingsBuilder buildInitSettings(Context context)
	{
		return new InitSettingsBuilder();
	}

	public static class InitSettingsBuilder
	{
		public void initialize()
		{
			initialized = true;
		}
	}
}
