// Stand-in for the Prebid Mobile SDK's settings (org.prebid.mobile.PrebidMobile, its obfuscated members kept): it
// holds the Prebid server, account and timeout it is given.
package org.prebid.mobile;

import android.content.Context;

public class PrebidMobile
{
	static String serverUrl;
	static String accountId;
	static int timeoutMillis;

	// initializeSdk(context, server, listener)
	public static void o(Context context, String server, Object listener)
	{
		serverUrl = server;
	}

	// setPrebidServerAccountId
	public static void u(String account)
	{
		accountId = account;
	}

	// setTimeoutMillis
	public static void v(int millis)
	{
		timeoutMillis = millis;
	}
}
