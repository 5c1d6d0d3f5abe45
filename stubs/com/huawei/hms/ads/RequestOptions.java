// Stand-in for Huawei Ads' global request options: consent string, non-personalised ads and child protection tags.
package com.huawei.hms.ads;

public class RequestOptions
{
	/**
	 * The real Huawei class offers getters (getConsent, getNonPersonalizedAd,
	 * getTagForChildProtection). This stub exposes public fields instead.
	 */
	public final String consent;
	public final Integer nonPersonalizedAd;
	public final Integer tagForChildProtection;

	RequestOptions(Builder builder)
	{
		consent = builder.consent;
		nonPersonalizedAd = builder.nonPersonalizedAd;
		tagForChildProtection = builder.tagForChildProtection;
	}

	public Builder toBuilder()
	{
		Builder builder = new Builder();
		builder.consent = consent;
		builder.nonPersonalizedAd = nonPersonalizedAd;
		builder.tagForChildProtection = tagForChildProtection;
		return builder;
	}

	public static class Builder
	{
		String consent;
		Integer nonPersonalizedAd;
		Integer tagForChildProtection;

		public Builder setConsent(String value) { consent = value; return this; }
		public Builder setNonPersonalizedAd(Integer value) { nonPersonalizedAd = value; return this; }
		public Builder setTagForChildProtection(Integer value) { tagForChildProtection = value; return this; }
		public RequestOptions build() { return new RequestOptions(this); }
	}
}
