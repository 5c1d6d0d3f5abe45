/*
 * Drives the RTB banner, fullscreen, native and rewarded adapters against a local ad server that
 * answers with a JSON file from the test resources, and checks what each one reports through its
 * interaction listener. Each test calls serve, which also hands the server URL to setUp, then
 * loads an adapter, waits until the shared events list fills, and asserts on its contents. The
 * @After hook closes whichever server is still open. The last test needs no server: it checks how
 * RTBRequestConfigManager maps a winning bidder back to that bidder's config.
 */
package com.taltator.addapptr.internal.ad

import adserver.AdServer
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.banners.AdMobDSPBanner
import com.taltator.addapptr.internal.ad.banners.GraviteRTBBanner
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.ad.fullscreens.GraviteRTBFullscreen
import com.taltator.addapptr.internal.ad.nativeads.GraviteRTBNativeAd
import com.taltator.addapptr.internal.ad.rewardedvideos.GraviteRTBRewardedVideo
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.ads.devicePlays
import uk.co.zalnovik.heartsfree.ads.setUp
import uk.co.zalnovik.heartsfree.ads.until

/** The RTB network's adapters load the ad server's bid through the RTB SDK; the winning bidder maps back to a config. */
@RunWith(RobolectricTestRunner::class)
class RtbAdapterTest {
    /**
     * JUnit builds a new instance for each test, so AATKit.init runs against a fresh host activity
     * before any adapter loads.
     */
    private val activity = AdExample.host().also { AATKit.init(it) }
    private var server: AdServer? = null
    /**
     * Listener steps are kept in the order they arrive. Tests wait until this list is non-empty,
     * so it must be cleared between two loads in the same test.
     */
    private val events = mutableListOf<String>()

    @After
    fun close() {
        // This call is null-safe because the config-manager test never starts a server.
        server?.close()
    }

    private fun serve(answer: String?) {
        // A null answer starts the server with no response file, and the no-fill test relies on
        // that to make the load fail.
        server = AdServer.start(answer?.let { File("src/test/resources/ads/$it") })
        // setUp receives the server URL, so serve has to run before any adapter loads.
        setUp(activity, server!!.url())
    }

    /**
     * Hooks the listener to record into events and returns the same ad, so a load can be chained
     * straight onto it.
     */
    private fun <T : Ad> listen(ad: T): T = ad.apply { interactionListener = recordSteps(events) }

    /**
     * Every config uses the GRAVITERTB network and the BANNER type, even for the fullscreen,
     * native and rewarded loads. The key becomes the ad ID, and extra is the optional
     * pipe-separated bidding-key string.
     */
    private fun config(key: String, extra: String? = null) = AdConfig(AdNetwork.GRAVITERTB, key, extra, AdType.BANNER)

    @Test
    fun bannerLoadsTheBidWithBiddersThatHaveNoSignals() {
        serve("rtb-banner.json")
        val ad = listen(GraviteRTBBanner())
        // Both bidding keys are given, but the test name says these bidders have no signals, so
        // the bid in rtb-banner.json must still load.
        ad.load(activity, config("app.bundle:1", "admobBiddingKey=unit|metaBiddingKey=app:placement"), BannerSize.Banner320x50, null, "w", null)
        until { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        // The additional info joins the winning bidder and the creative ID taken from the bid.
        assertEquals("bidder:examplebidder creativeId:banner-1", ad.getAdditionalInfo())
        // The price is a double, so it is compared with a tolerance of 0.001.
        assertEquals(1.5, ad.getPrice()!!.value, 0.001)
        // The example bidder is neither AdMob nor Meta, so reporting stays on the GRAVITERTB
        // config, matching the Gravite case in the last test.
        assertEquals(AdNetwork.GRAVITERTB, ad.getConfigForReporting()!!.network)
    }

    @Test
    fun bannerReportsNoFillAndUnusableKeysAndSizes() {
        serve(null)
        listen(GraviteRTBBanner()).load(activity, config("app.bundle:1"), BannerSize.Banner320x50, null, "w", null)
        until { events.isNotEmpty() }
        assertEquals(1, events.size)
        // Only the "failed: " prefix is fixed; the rest of the message is not checked.
        assertEquals(true, events[0].startsWith("failed: "))
        events.clear()
        // The part after the colon must parse as a number: "one" makes load return false and
        // report the parse error, while "1" loads.
        assertEquals(false, listen(GraviteRTBBanner()).load(activity, config("app.bundle:one"), BannerSize.Banner320x50, null, "w", null))
        // No until precedes the next assert, so both the key failure and the size failure are
        // reported synchronously, in call order.
        assertEquals(false, listen(GraviteRTBBanner()).load(activity, config("app.bundle:1"), BannerSize.Banner320x100, null, "w", null))
        assertEquals(listOf("failed: Failed to parse GraviteRTB key: app.bundle:one", "failed: unsupported size"), events)
    }

    @Test
    fun fullscreenAndNativeLoadTheirBids() {
        serve("rtb-fullscreen.json")
        val fullscreen = listen(GraviteRTBFullscreen())
        fullscreen.load(activity, config("app.bundle:3"), "w", null)
        until { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        // Closed here so the next serve can replace it; the @After hook only closes the last
        // server.
        server!!.close()
        events.clear()
        serve("rtb-native.json")
        val native = listen(GraviteRTBNativeAd())
        native.load(activity, config("app.bundle:2"), null)
        until { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        // A non-empty title shows the native fields were filled from rtb-native.json.
        assertEquals(true, native.title!!.isNotEmpty())
    }

    @Test
    fun rewardedLoadsShowsAndRewards() {
        serve("rtb-rewarded.json")
        // The video file is registered at /video.mp4 on the same server before the load starts.
        server!!.put("/video.mp4", File("src/test/resources/ads/rtb-rewarded.mp4"))
        devicePlays(2000)
        val ad = listen(GraviteRTBRewardedVideo())
        ad.load(activity, config("app.bundle:4", "admobBiddingKey=unit"), "w", null)
        until { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        assertEquals(true, ad.show())
        until { "reward" in events }
        // The wait only targets "reward", so loaded, shown and pause must already sit before it,
        // in exactly this order.
        assertEquals(listOf("loaded", "shown", "pause", "reward"), events)
    }

    @Test
    fun theWinningBidderNamesTheConfigForReporting() {
        // Built with two arguments. The last asserts check that the manager never changed its
        // adId.
        val base = AdConfig(AdNetwork.GRAVITERTB, "app.bundle:1")
        val admob = AdMobDSPBanner().apply { adID = "ca-unit" }
        val meta = MetaBiddingBanner().apply { appId = "app"; placementId = "placement" }
        val manager = RTBRequestConfigManager(base, listOf(admob, meta))
        // An Admob win selects the AdMob DSP config with its adID, and keeps "adx" as the current
        // bidder name.
        manager.didLoadAd("Admob", "adx")
        assertEquals(AdNetwork.ADMOBBIDDING, manager.getConfig().network)
        assertEquals("ca-unit", manager.getConfig().adId)
        assertEquals("adx", manager.currentBidderName)
        // The Meta config's ID joins appId and placementId with a colon, giving "app:placement".
        // The empty bidder name leaves currentBidderName null.
        manager.didLoadAd("meta", "")
        assertEquals("app:placement", manager.getConfig().adId)
        assertNull(manager.currentBidderName)
        // A Gravite win gives back a config equal to base, and base's adId stays "app.bundle:1".
        manager.didLoadAd("Gravite", "examplebidder")
        assertEquals(base, manager.getConfig())
        assertEquals("app.bundle:1", base.adId)
    }
}
