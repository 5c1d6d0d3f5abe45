// Stand-in for the AppLovin SDK: one instance with its settings; initialising it calls back at once on the main
// thread with the configuration (there is nothing to fetch here).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
	private static AppLovinSdk instance;
	private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static AppLovinSdk getInstance(Context context)
	{
		if (instance == null) instance = new AppLovinSdk();
		return instance;
	}

	public AppLovinSdkSettings getSettings() { return settings; }

	public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener)
	{
		new Handler(Looper.getMainLooper()).post(
				() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration.sdkKey)));
	}
}
