// Stand-in for the Tappx SDK's VAST generator request (not in this build): what the request is for.
package com.tappx.ads;

import com.tappx.sdk.android.vastgenerator.TappxVastGeneratorRequest;
import com.tappx.sdk.android.vastgenerator.TappxVideoPosition;

public class DefaultVastGeneratorRequest implements TappxVastGeneratorRequest {

    final VastGenerator generator;
    final String adUnitId;
    final String baseUrl;
    final TappxVideoPosition position;
    final int width;
    final int height;

    public DefaultVastGeneratorRequest(VastGenerator generator, String adUnitId, String baseUrl,
                                       TappxVideoPosition position, int width, int height) {
        this.generator = generator;
        this.adUnitId = adUnitId;
        this.baseUrl = baseUrl;
        this.position = position;
        this.width = width;
        this.height = height;
    }
}
