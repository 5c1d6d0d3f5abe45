// Stand-in for the Google Mobile Ads SDK's server-side verification options: user id and custom data.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions
{
	public final String userId;
	public final String customData;

	ServerSideVerificationOptions(Builder builder)
	{
		userId = builder.userId;
		customData = builder.customData;
	}

	public static class Builder
	{
		String userId;
		String customData;

		public Builder setUserId(String value) { userId = value; return this; }
		public Builder setCustomData(String value) { customData = value; return this; }
		public ServerSideVerificationOptions build() { return new ServerSideVerificationOptions(this); }
	}
}
