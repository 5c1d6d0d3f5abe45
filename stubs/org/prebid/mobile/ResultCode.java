// Stand-in for Prebid Mobile's result codes of a demand fetch.
package org.prebid.mobile;

public enum ResultCode { SUCCESS, NO_BIDS }
