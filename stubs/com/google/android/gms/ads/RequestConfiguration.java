// Stand-in for the Google Mobile Ads SDK's global request configuration.
package com.google.android.gms.ads;

/**
 * Keeps only the child-directed tag; Google's configuration also holds content rating, under-age
 * tag and test device ids.
 */
public class RequestConfiguration
{
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

	private final int tagForChildDirectedTreatment;

	RequestConfiguration(int tag)
	{
		tagForChildDirectedTreatment = tag;
	}

	public int getTagForChildDirectedTreatment() { return tagForChildDirectedTreatment; }

	public Builder toBuilder()
	{
		return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
	}

	public static class Builder
	{
		private int tag = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;

		public Builder setTagForChildDirectedTreatment(int tag)
		{
			this.tag = tag;
			return this;
		}

		public RequestConfiguration build()
		{
			return new RequestConfiguration(tag);
		}
	}
}
