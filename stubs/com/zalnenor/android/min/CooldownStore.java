// Stand-in for the FeedAd SDK's cooldowns of the placements: a cooldown is active while a started one has not ended.
package com.zalnenor.android.min;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CooldownStore {
    public final Map<String, CooldownState> storage = new ConcurrentHashMap<>();

    public boolean isCooldownActive(String placementId) {
        CooldownState state = storage.get(placementId);
        return state != null && state.status == 1 && state.time > System.currentTimeMillis();
    }
}
