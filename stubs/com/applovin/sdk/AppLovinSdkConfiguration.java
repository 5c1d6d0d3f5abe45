// Stand-in for the AppLovin SDK's configuration after initialisation: the SDK key it was initialised with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
	public final String sdkKey;

	AppLovinSdkConfiguration(String sdkKey)
	{
		this.sdkKey = sdkKey;
	}
}
