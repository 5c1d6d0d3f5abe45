// Stand-in for Meta Audience Network's bidder token: without Meta's SDK on the device there is no token to bid with.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider
{
	public static String getBidderToken(Context context)
	{
		return null;
	}
}
