// Stand-in for the AppLovin SDK's ad.
package com.applovin.sdk;

public interface AppLovinAd
{
	String getZoneId();
}
