// Stand-in for the FeedAd SDK's protocol message of a tag's settings (cooldown, autoreload, VAST request placeholders).
package com.zalnenor.proto;

import java.util.Map;

public final class Models$TagConfig {
    private final boolean cooldown;
    private final int cooldownImpressions;
    private final int cooldownDuration;
    private final boolean autoreload;
    private final Map<String, String> vastRequestPlaceholders;

    public Models$TagConfig(boolean cooldown, int cooldownImpressions, int cooldownDuration, boolean autoreload,
                            Map<String, String> vastRequestPlaceholders) {
        this.cooldown = cooldown;
        this.cooldownImpressions = cooldownImpressions;
        this.cooldownDuration = cooldownDuration;
        this.autoreload = autoreload;
        this.vastRequestPlaceholders = vastRequestPlaceholders;
    }

    public boolean getCooldown() {
        return cooldown;
    }

    public int getCooldownImpressions() {
        return cooldownImpressions;
    }

    public int getCooldownDuration() {
        return cooldownDuration;
    }

    public boolean getAutoreload() {
        return autoreload;
    }

    public Map<String, String> getVastRequestPlaceholdersMap() {
        return vastRequestPlaceholders;
    }
}
