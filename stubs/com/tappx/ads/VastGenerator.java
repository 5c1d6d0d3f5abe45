// Stand-in for the Tappx SDK's VAST generator (not in this build): the type its requests are made for.
package com.tappx.ads;

public class VastGenerator {
}
