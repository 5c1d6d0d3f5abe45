/*
 * Factory that builds each VAST generator request from three values fixed at construction, the
 * generator, ad unit id and base URL, plus the position, width and height given to init; each call
 * returns a new request.
 */
package com.tappx.ads;

import com.tappx.sdk.android.vastgenerator.TappxVastGeneratorRequest;
import com.tappx.sdk.android.vastgenerator.TappxVastGeneratorRequestInitializer;
import com.tappx.sdk.android.vastgenerator.TappxVideoPosition;

final class VastRequestInitializer implements TappxVastGeneratorRequestInitializer {

    private final VastGenerator generator;
    private final String adUnitId;
    private final String baseUrl;

    public VastRequestInitializer(VastGenerator generator, String adUnitId, String baseUrl) {
        this.generator = generator;
        this.adUnitId = adUnitId;
        this.baseUrl = baseUrl;
    }

    @Override
    public TappxVastGeneratorRequest init(TappxVideoPosition position, int width, int height) {
        return new DefaultVastGeneratorRequest(generator, adUnitId, baseUrl, position, width, height);
    }

}
