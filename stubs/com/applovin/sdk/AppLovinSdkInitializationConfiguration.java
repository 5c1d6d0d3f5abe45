// Stand-in for the AppLovin SDK's initialisation configuration: SDK key and mediation provider.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration
{
	/**
	 * These are public fields in this stub, while AppLovin's class gives them through getSdkKey()
	 * and getMediationProvider().
	 */
	public final String sdkKey;
	public final String mediationProvider;

	AppLovinSdkInitializationConfiguration(Builder builder)
	{
		sdkKey = builder.sdkKey;
		mediationProvider = builder.mediationProvider;
	}

	public static Builder builder(String sdkKey, Context context)
	{
		return new Builder(sdkKey);
	}

	public static class Builder
	{
		final String sdkKey;
		String mediationProvider;

		Builder(String sdkKey) { this.sdkKey = sdkKey; }

		public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }

		public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
	}
}
