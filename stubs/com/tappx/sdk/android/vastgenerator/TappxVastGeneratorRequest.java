// Stand-in for the Tappx SDK's public VAST generator request type (com.tappx.sdk.android.vastgenerator).
package com.tappx.sdk.android.vastgenerator;

public interface TappxVastGeneratorRequest {
}
