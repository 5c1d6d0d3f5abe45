/*
 * Identifies an ad request by ad unit id and format, and carries the request and an optional
 * time-to-live alongside. Equality, hashing and matches() compare only the unit id and format. Two
 * keys that differ only in request or ttl therefore count as the same key in hash-based
 * collections.
 */
package com.tappx.ads;

import com.tappx.sdk.android.AdFormat;
import com.tappx.sdk.android.AdRequest;

import java.util.Objects;

class AdRequestKey {

    private final String adUnitId;
    private final AdRequest request;
    private final AdFormat format;
    private final long ttl;

    /**
     * Uses -1 as the ttl when none is given.
     */
    public AdRequestKey(String adUnitId, AdRequest request, AdFormat format) {
        this(adUnitId, request, format, -1);
    }

    public AdRequestKey(String adUnitId, AdRequest request, AdFormat format, long ttl) {
        this.adUnitId = adUnitId;
        this.request = request;
        this.format = format;
        this.ttl = ttl;
    }

    public AdFormat getFormat() {
        return this.format;
    }

    /**
     * Ignores the argument's request and ttl. Throws NullPointerException if this key's adUnitId
     * is null.
     */
    public boolean matches(AdRequestKey adRequestKey) {
        return adUnitId.equals(adRequestKey.adUnitId) && format == adRequestKey.format;
    }

    public long getTtl() {
        return this.ttl;
    }

    public AdRequest getRequest() {
        return this.request;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AdRequestKey adRequestKey = (AdRequestKey) obj;
        if (adUnitId.equals(adRequestKey.adUnitId)) {
            if (this.format != adRequestKey.format) {
                return false;
            }
            return isEquals;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.adUnitId, this.format);
    }
}
