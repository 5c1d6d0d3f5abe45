// Stand-in for the FeedAd SDK's protocol message of one ad tag.
package com.zalnenor.proto;

public final class Models$Tag {
    private final String id;
    private final Models$TagConfig config;
    private final boolean verificationRequired;

    public Models$Tag(String id, Models$TagConfig config, boolean verificationRequired) {
        this.id = id;
        this.config = config;
        this.verificationRequired = verificationRequired;
    }

    public String getId() {
        return id;
    }

    public Models$TagConfig getConfig() {
        return config;
    }

    public boolean getVerificationRequired() {
        return verificationRequired;
    }
}
