// Stand-in for the AppLovin SDK's settings: user identifier and mute flag.
package com.applovin.sdk;

public class AppLovinSdkSettings
{
	private String userIdentifier;
	private boolean muted;

	public String getUserIdentifier() { return userIdentifier; }
	public void setUserIdentifier(String value) { userIdentifier = value; }
	public boolean isMuted() { return muted; }
	public void setMuted(boolean value) { muted = value; }
}
