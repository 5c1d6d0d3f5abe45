// Stand-in for InMobi's ad meta info.
package com.inmobi.ads;

public class AdMetaInfo
{
	private final String creativeID;

	public AdMetaInfo(String creativeID)
	{
		this.creativeID = creativeID;
	}

	public String getCreativeID() { return creativeID; }
}
