// Stand-ins for the FeedAd SDK's request parts: ad type, fill check, the request and its registry entry, a tag to
// request, the tag completion the player's asset source uses.
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$Tag;

enum AdType {
    AdTypeStandalone
}

final class FillDetector {
}

final class ViewCheckRequestBuilder {
}

final class FillChecker {
    final EventDispatcher dispatcher;
    final Mapper responseMapper;

    FillChecker(EventDispatcher dispatcher, Mapper responseMapper, FillDetector detector, ViewCheckRequestBuilder builder) {
        this.dispatcher = dispatcher;
        this.responseMapper = responseMapper;
    }
}

final class StandaloneRequest {
    final String placementId;
    final boolean isAutoload;
    final String cycleId;
    final TagRequest tag;

    StandaloneRequest(String placementId, boolean isAutoload, String cycleId, RequestContext context, TagRequest tag) {
        this.placementId = placementId;
        this.isAutoload = isAutoload;
        this.cycleId = cycleId;
        this.tag = tag;
    }
}

final class TagRequest {
    final Models$Tag tag;

    TagRequest(Models$Tag tag, boolean first, boolean last) {
        this.tag = tag;
    }
}

final class RequestInfo {
    final String cycleId;
    final String placementId;

    RequestInfo(String cycleId, RequestContext context, String placementId, Object tag, Object asset, Object response) {
        this.cycleId = cycleId;
        this.placementId = placementId;
    }
}

final class RequestRegistry {
    private static final RequestRegistry INSTANCE = new RequestRegistry();
    final java.util.Map<String, RequestInfo> contexts = new java.util.HashMap<>();

    static RequestRegistry getInstance() {
        return INSTANCE;
    }
}

final class TagCompletion {
    final Mapper responseMapper;

    TagCompletion(Mapper responseMapper) {
        this.responseMapper = responseMapper;
    }
}

final class VastAssetSource {
    final TagCompletion completion;

    VastAssetSource(TagCompletion completion) {
        this.completion = completion;
    }
}
