/*
 * Checks bidding through the manager against a local server. bid() starts the server with an
 * answer file or none, points the SDK at it, and loads one bid for an interstitial placement in
 * euros. It then passes either the bid response or the exception to check while the server is
 * still open. Each test casts that single result to the type it expects.
 */
package com.callara.displaysdk.bidding

import adserver.AdServer
import app.AppContextHolder
import biddingtypes.FormatType
import com.callara.displaysdk.exception.SASException
import java.io.File
import model.AdPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.zalnovik.heartsfree.AdExample

@RunWith(RobolectricTestRunner::class)
class SASBiddingManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    // Loads a bid from a server answering with this file (or no fill) and gives the bid or the failure
    private fun bid(answer: File?, check: (AdServer, Any) -> Unit) {
        AppContextHolder.setContext(context)
        AdServer.start(answer).use { server ->
            System.setProperty("sas.url", server.url())
            System.setProperty("sas.config.url", server.url() + "/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER")
            // Typed Any so one variable carries either outcome. The poll below stops as soon as it
            // is set, after up to 200 waits of 100 ms.
            var result: Any? = null
            val manager = SASBiddingManager(context, AdPlacement(1234, 5678, 90), FormatType.INTERSTITIAL, Currency.EUR)
            manager.listener = object : SASBiddingManager.BiddingManagerListener {
                override fun onBiddingManagerAdLoaded(sasAdResponse: SASBiddingAdResponse) { result = sasAdResponse }
                override fun onBiddingManagerAdFailedToLoad(exception: SASException) { result = exception }
            }
            manager.loadAd()
            for (i in 0 until 200) if (result == null) AdExample.waitMs(100)
            check(server, result!!)
        }
    }

    @Test
    fun aBidCarriesThePriceAndCurrencyOfTheAnswerToTheAdCallInTheManagersCurrency() =
        bid(File("src/test/resources/ads/sas-bidding.json")) { server, result ->
            val response = result as SASBiddingAdResponse
            assertEquals(2.35, response.getPrice().cpm, 0.0)
            assertEquals(Currency.EUR, response.getPrice().currency)
            assertEquals(5678L, response.adPlacement.pageId)
            // ccy=EUR comes from the manager's currency, and fmtid=90, pgid=5678 and siteid=1234
            // come from the placement. The keys appear in sorted order, and only this prefix of
            // the request line is fixed.
            assertTrue(server.requests().any { it.startsWith("POST /ac?ccy=EUR&fmtid=90&pgid=5678&sib=1&siteid=1234") })
        }

    @Test
    fun aPriceInACurrencyTheSdkDoesNotKnowFailsTheBid() =
        bid(File("src/test/resources/ads/sas-bidding-inr.json")) { _, result ->
            assertEquals(SASException.Type.AD_LOADING_ERROR, (result as SASException).type)
            // A currency the Currency type has no value for fails the whole bid instead of
            // returning an unpriced one.
            assertEquals("The received ad does not contain valid bidding price information", result.message)
        }

    @Test
    fun noFillFailsTheBidWithTheLoadingError() =
        bid(null) { _, result ->
            assertEquals(SASException.Type.AD_LOADING_ERROR, (result as SASException).type)
        }
}
