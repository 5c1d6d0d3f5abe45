package com.callara.displaysdk.bidding

import biddingtypes.FormatType
import biddingtypes.Price
import model.AdPlacement
import model.AdResponse

/**
 * Represents a class with all needed information coming from [SASBiddingManager] after requesting a bid.
 */
public class SASBiddingAdResponse internal constructor(
    public val adPlacement: AdPlacement,
    private val price: Price,
    private val formatType: FormatType,
    internal val adResponse: AdResponse,
    public val creationTime: Long
) {
    /**
     * Starts false and nothing in this class sets it; the flag is public and writable by anyone
     * holding the response.
     */
    public var isLoaded: Boolean = false

    public fun getPrice(): Price {
        return price
    }
}
