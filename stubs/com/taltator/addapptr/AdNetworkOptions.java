// Stand-in for the mediation layer's per-network options that the app configures: the RTB network's forced close
// button for MRAID full screen ads and Meta bidding's platform id.
package com.taltator.addapptr;

public class AdNetworkOptions
{
	private final GraviteRTBOptions graviteRTBOptions;
	private final MetaBiddingOptions metaBiddingOptions;

	public AdNetworkOptions(GraviteRTBOptions graviteRTBOptions, MetaBiddingOptions metaBiddingOptions)
	{
		this.graviteRTBOptions = graviteRTBOptions;
		this.metaBiddingOptions = metaBiddingOptions;
	}

	public GraviteRTBOptions getGraviteRTBOptions() { return graviteRTBOptions; }
	public MetaBiddingOptions getMetaBiddingOptions() { return metaBiddingOptions; }

	public static class GraviteRTBOptions
	{
		private final boolean forceCloseButtonForMraid;

		public GraviteRTBOptions(boolean forceCloseButtonForMraid) { this.forceCloseButtonForMraid = forceCloseButtonForMraid; }

		public boolean getForceCloseButtonForMraid() { return forceCloseButtonForMraid; }
	}

	public static class MetaBiddingOptions
	{
		private final String platformId;

		public MetaBiddingOptions(String platformId) { this.platformId = platformId; }

		public String getPlatformId() { return platformId; }
	}
}
