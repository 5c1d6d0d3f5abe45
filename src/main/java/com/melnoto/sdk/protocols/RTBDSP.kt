/*
 * Base contract for a named bidder that loads signals, reports them to a delegate and renders ad
 * markup.
 */
package com.melnoto.sdk.protocols

import com.melnoto.sdk.RTBDSPDelegate

interface RTBDSP {

    var bidderName: String

    var signalsDelegate: RTBDSPDelegate?

    fun loadSignals()

    fun renderCreative(adMarkup: String, adExtras: RTBBidderExtraInfo)
}
