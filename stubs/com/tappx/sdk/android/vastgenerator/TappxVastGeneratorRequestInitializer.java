// Stand-in for the Tappx SDK's public VAST generator request initializer (com.tappx.sdk.android.vastgenerator).
package com.tappx.sdk.android.vastgenerator;

public interface TappxVastGeneratorRequestInitializer {

    TappxVastGeneratorRequest init(TappxVideoPosition position, int width, int height);
}
