// Stand-in for the InMobi SDK: it initialises with any account id it is given (there is nothing to fetch here) and
// keeps the user data and location it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public class InMobiSdk
{
	public interface SdkInitializationListener
	{
		void onInitializationComplete(Error error);
	}

	static String accountId;
	static Location location;
	static int yearOfBirth;
	static String keywords;

	public static void init(Context context, String account, SdkInitializationListener listener)
	{
		accountId = account;
		listener.onInitializationComplete(account.isEmpty() ? new Error("Account id cannot be empty") : null);
	}

	public static void setLocation(Location value) { location = value; }
	public static void setYearOfBirth(int value) { yearOfBirth = value; }
	public static void setKeywords(String value) { keywords = value; }
}
