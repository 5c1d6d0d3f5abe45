// Stand-in for Huawei Ads' request parameters.
package com.huawei.hms.ads;

public class AdParam
{
	public static class ErrorCode
	{
		public static final int NO_AD = 3;
	}

	public static class Builder
	{
		public AdParam build() { return new AdParam(); }
	}
}
