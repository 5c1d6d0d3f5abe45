// Stand-ins for the Smart AdServer SDK's header bidding (com.smartadserver.android.library.headerbidding), which is not
// in this build: k() asks for a bid for the placement, and the answer is the one Smart gives when it has no ad for the
// app, onBiddingManagerAdFailedToLoad, on the main thread. a() and b() are that SDK's obfuscated getters.
package com.smartadserver.android.library.headerbidding

import android.app.Activity
import android.os.Handler
import android.os.Looper

class SASBiddingAdPrice(private val cpm: Double, private val currency: String) {
    fun a() = cpm
    fun b() = currency
}

class SASBiddingAdResponse(val placement: h6.b_2, private val price: SASBiddingAdPrice) {
    fun b() = price
}

class SASBiddingManager(
    private val activity: Activity,
    private val placement: h6.b_2,
    private val format: e6.b_2,
    private val currency: String,
    private val listener: SASBiddingManagerListener
) {
    interface SASBiddingManagerListener {
        fun onBiddingManagerAdLoaded(response: SASBiddingAdResponse)
        fun onBiddingManagerAdFailedToLoad(e: Exception)
    }

    fun k() {
        Handler(Looper.getMainLooper()).post {
            listener.onBiddingManagerAdFailedToLoad(Exception("No bid for site ${placement.siteId}, page ${placement.pageId} ($format, $currency)"))
        }
    }
}
