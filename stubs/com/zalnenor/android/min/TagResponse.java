// Stand-in for the FeedAd SDK's loaded tag: the tag answer and its details (the skip offset, -1 for none).
package com.zalnenor.android.min;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public class TagResponse {
    public final Details details;
    private final Tags$GetNativeTagResponse response;

    public TagResponse(Tags$GetNativeTagResponse response, long skipOffset) {
        this.response = response;
        this.details = new Details(skipOffset);
    }

    public Tags$GetNativeTagResponse getResponse() {
        return response;
    }

    public static final class Details {
        private final long skipOffset;

        Details(long skipOffset) {
            this.skipOffset = skipOffset;
        }

        public long getSkipOffset() {
            return skipOffset;
        }
    }
}
