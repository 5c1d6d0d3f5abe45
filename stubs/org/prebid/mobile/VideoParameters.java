// Stand-in for Prebid Mobile's video parameters of an ad unit.
package org.prebid.mobile;

import java.util.List;

public class VideoParameters
{
	public final List<String> mimes;
	List<Signals.PlaybackMethod> playbackMethod;
	List<Signals.Protocols> protocols;

	public VideoParameters(List<String> mimes)
	{
		this.mimes = mimes;
	}

	public void setPlaybackMethod(List<Signals.PlaybackMethod> value) { playbackMethod = value; }

	public void setProtocols(List<Signals.Protocols> value) { protocols = value; }
}
