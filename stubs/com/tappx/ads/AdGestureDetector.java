// Stand-in for the Tappx SDK's tap detector on an app's ad view (not in this build): the type adapters take.
package com.tappx.ads;

public class AdGestureDetector {
}
