// Stand-in for the mediation layer's holder of the app's ad network options (none until the app sets them).
package com.taltator.addapptr.internal.module;

import com.taltator.addapptr.AdNetworkOptions;

public class AdNetworkConfigurationsHelper
{
	private static AdNetworkOptions options;

	public static AdNetworkOptions getAdNetworkOptions() { return options; }

	public static void setAdNetworkOptions(AdNetworkOptions value) { options = value; }
}
