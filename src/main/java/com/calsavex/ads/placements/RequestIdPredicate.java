/*
 * Matches ad requests whose id equals the stored request id and treats a null request as no match.
 * Placement.destroyAdRequest passes it to removeIf.
 */
package com.calsavex.ads.placements;

import com.calsavex.ads.request.AdRequest;

import java.util.function.Predicate;

public final class RequestIdPredicate implements Predicate<AdRequest> {
    public final String requestId;

    public RequestIdPredicate(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public final boolean test(AdRequest adRequest) {
        return Placement.isRequestForId(this.requestId, adRequest);
    }
}
