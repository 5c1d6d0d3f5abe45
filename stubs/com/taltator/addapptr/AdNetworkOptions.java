// Stand-in for the mediation layer's per-network options that the app configures: the RTB network's forced close
// button for MRAID full screen ads, Meta bidding's platform id, SuperAwesome's options and the DisplayIO banner's
// interscroller height and top offset (dp).
package com.taltator.addapptr;

public class AdNetworkOptions
{
	private final GraviteRTBOptions graviteRTBOptions;
	private final MetaBiddingOptions metaBiddingOptions;
	private SuperAwesomeOptions superAwesomeOptions;
	private DisplayIOBannerOptions displayIOBanner;

	public AdNetworkOptions(GraviteRTBOptions graviteRTBOptions, MetaBiddingOptions metaBiddingOptions)
	{
		this.graviteRTBOptions = graviteRTBOptions;
		this.metaBiddingOptions = metaBiddingOptions;
	}

	public GraviteRTBOptions getGraviteRTBOptions() { return graviteRTBOptions; }
	public MetaBiddingOptions getMetaBiddingOptions() { return metaBiddingOptions; }
	public SuperAwesomeOptions getSuperAwesomeOptions() { return superAwesomeOptions; }
	public void setSuperAwesomeOptions(SuperAwesomeOptions options) { superAwesomeOptions = options; }
	public DisplayIOBannerOptions getDisplayIOBanner() { return displayIOBanner; }
	public void setDisplayIOBanner(DisplayIOBannerOptions options) { displayIOBanner = options; }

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

	public static class DisplayIOBannerOptions
	{
		private final Integer interscrollerHeight;
		private final Integer interscrollerTopOffset;

		public DisplayIOBannerOptions(Integer interscrollerHeight, Integer interscrollerTopOffset)
		{
			this.interscrollerHeight = interscrollerHeight;
			this.interscrollerTopOffset = interscrollerTopOffset;
		}

		public Integer getInterscrollerHeight() { return interscrollerHeight; }
		public Integer getInterscrollerTopOffset() { return interscrollerTopOffset; }
	}
}
