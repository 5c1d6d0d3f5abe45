// Stand-in for the mediation layer's per-network options that the app configures: the RTB network's forced close
// button for MRAID full screen ads, Meta bidding's platform id and SuperAwesome's options.
package com.taltator.addapptr;

public class AdNetworkOptions
{
	private final GraviteRTBOptions graviteRTBOptions;
	private final MetaBiddingOptions metaBiddingOptions;
	private SuperAwesomeOptions superAwesomeOptions;

	public AdNetworkOptions(GraviteRTBOptions graviteRTBOptions, MetaBiddingOptions metaBiddingOptions)
	{
		this.graviteRTBOptions = graviteRTBOptions;
		this.metaBiddingOptions = metaBiddingOptions;
	}

	public GraviteRTBOptions getGraviteRTBOptions() { return graviteRTBOptions; }
	public MetaBiddingOptions getMetaBiddingOptions() { return metaBiddingOptions; }
	public SuperAwesomeOptions getSuperAwesomeOptions() { return superAwesomeOptions; }
	public void setSuperAwesomeOptions(SuperAwesomeOptions options) { superAwesomeOptions = options; }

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
