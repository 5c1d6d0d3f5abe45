// Stand-in for Prebid Mobile's OpenRTB signal values (obfuscated constant names kept: PlaybackMethod b = auto-play
// with sound, c = auto-play muted; Protocols c = VAST 3.0, d = VAST 2.0 wrapper).
package org.prebid.mobile;

public class Signals
{
	public enum PlaybackMethod { a, b, c, d }

	public enum Protocols { a, b, c, d }
}
