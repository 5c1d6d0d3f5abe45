/*
 * Holds the winning bid's CPM price, bidder name and optional creative and campaign ids. It is
 * Serializable, and toString prints all four values.
 */
package com.melnoto.sdk

import java.io.Serializable

/**
 * The information related to the winning bid.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class RTBBidInfo(
    val priceCPM: Float,
    val bidder: String,
    val creativeId: String?,
    val campaignId: String?
) : Serializable {
    override fun toString(): String {
        return "RTBBidInfo(" +
                "priceCPM=$priceCPM, " +
                "bidder='$bidder', " +
                "creativeId=$creativeId, " +
                "campaignId=$campaignId" +
                ")"
    }
}
