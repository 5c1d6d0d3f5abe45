// Stand-in for the Google Mobile Ads SDK's Ad Manager request: an ad request with custom targeting.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest
{
	public final Map<String, List<String>> customTargeting;

	AdManagerAdRequest(Builder builder)
	{
		super(builder);
		customTargeting = builder.customTargeting;
	}

	public static class Builder extends AdRequest.Builder<Builder>
	{
		final Map<String, List<String>> customTargeting = new HashMap<>();

		public Builder addCustomTargeting(String key, List<String> values)
		{
			customTargeting.put(key, values);
			return this;
		}

		@Override
		public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
	}
}
