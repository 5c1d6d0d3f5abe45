// Stand-in for the Google Mobile Ads SDK's ad request: keywords, content URLs, extras and an ad string, as built.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest
{
	public final List<String> keywords;
	public final String contentUrl;
	public final List<String> neighboringContentUrls;
	public final Map<Class<?>, Bundle> extras;
	public final String adString;

	protected AdRequest(Builder<?> builder)
	{
		keywords = builder.keywords;
		contentUrl = builder.contentUrl;
		neighboringContentUrls = builder.neighboringContentUrls;
		extras = builder.extras;
		adString = builder.adString;
	}

	public static class Builder<T extends Builder<T>>
	{
		final List<String> keywords = new ArrayList<>();
		String contentUrl;
		List<String> neighboringContentUrls = new ArrayList<>();
		final Map<Class<?>, Bundle> extras = new HashMap<>();
		String adString;
		String requestAgent;

		@SuppressWarnings("unchecked")
		T self() { return (T) this; }

		/**
		 * Unlike Google's builder, the agent is kept here but never passed into the built request.
		 */
		public T setRequestAgent(String agent) { requestAgent = agent; return self(); }
		/**
		 * Google's request keeps keywords in a set, but this list keeps duplicates.
		 */
		public T addKeyword(String keyword) { keywords.add(keyword); return self(); }
		public T setContentUrl(String url) { contentUrl = url; return self(); }
		public T setNeighboringContentUrls(List<String> urls) { neighboringContentUrls = urls; return self(); }
		public T addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) { extras.put(adapter, bundle); return self(); }
		public T setAdString(String value) { adString = value; return self(); }

		public AdRequest build() { return new AdRequest(this); }
	}
}
