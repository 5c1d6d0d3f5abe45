// Stand-in for the FeedAd SDK's VAST pipeline: fills the tag's placeholders into the VAST document, then runs each
// preprocessor over it in order.
package com.zalnenor.android.min;

import java.util.Collections;
import java.util.Map;

final class VastPipeline {
    private final Map<String, String> placeholders;
    private final VastPreprocessor[] preprocessors;

    VastPipeline(Map<String, String> placeholders, VastPreprocessor[] preprocessors) {
        this.placeholders = placeholders;
        this.preprocessors = preprocessors;
    }

    static VastPipeline create(FullTagResponse response, Getter host, Getter latency) {
        return new VastPipeline(Collections.emptyMap(), new VastPreprocessor[]{new ClickProcessor(host), new LatencyEnricher(latency)});
    }

    String build(String cycleId, Object vast) {
        String document = String.valueOf(vast);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            document = document.replace(placeholder.getKey(), placeholder.getValue());
        }
        for (VastPreprocessor preprocessor : preprocessors) document = preprocessor.process(document);
        return document;
    }
}

final class FullTagResponse {
    private final Object vast;
    private final Map<String, String> webviewValues;

    FullTagResponse(Object vast, Map<String, String> webviewValues) {
        this.vast = vast;
        this.webviewValues = webviewValues;
    }

    Object getVast() {
        return vast;
    }

    Map<String, String> getWebviewValues() {
        return webviewValues;
    }
}

final class AdDefinition {
    final String vast;
    final Map<String, String> webviewValues;

    private AdDefinition(String vast, Map<String, String> webviewValues) {
        this.vast = vast;
        this.webviewValues = webviewValues;
    }

    static AdDefinition create(Object vast, Map<String, String> webviewValues) {
        return new AdDefinition(String.valueOf(vast), webviewValues);
    }
}
