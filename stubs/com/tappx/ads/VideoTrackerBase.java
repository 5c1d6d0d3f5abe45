// Stand-in for the Tappx SDK's video tracker base class (not in this build): it declares nothing.
package com.tappx.ads;

public abstract class VideoTrackerBase {
}
