/*
 * Checks the KidoZ, SuperAwesome, Tappx, Smaato, Smart, FeedAd and DisplayIO adapters and their
 * helper objects under Robolectric. load attaches the shared listener from MediationExamples,
 * starts the ad as the layer would and blocks until AdExample.callbacks has at least one entry. It
 * returns "started: …" followed by everything recorded so far. callbacks is one list that keeps
 * growing, so tests clear it before each further load. Tests that need network answers start a
 * local AdServer and point the SDK at it through a system property, and the @After hook closes
 * that server.
 */
package com.taltator.addapptr.internal.ad

import adserver.AdServer
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdNetworkOptions
import com.taltator.addapptr.AdType
import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.banners.DisplayIOBanner
import com.taltator.addapptr.internal.ad.banners.KidozBanner
import com.taltator.addapptr.internal.ad.fullscreens.KidozFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SuperAwesomeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.TappxFullscreen
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.taltator.addapptr.internal.ad.rewardedvideos.FeedAdRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmaatoRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmartAdServerRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SuperAwesomeRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.TappxRewardedVideo
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.TargetingInformation
import android.content.pm.PackageInfo
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView
import tv.superawesome.sdk.publisher.SAVideoAd
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.ads.MediationExamples
import uk.co.zalnovik.heartsfree.ads.until

/** The KidoZ, SuperAwesome, Tappx, Smaato, Smart, FeedAd and DisplayIO adapters: each loads through its network and reports what it gets. */
@RunWith(RobolectricTestRunner::class)
class NetworkAdapterTest {
    private val activity = AdExample.host().also { AATKit.init(it) }
    private var server: AdServer? = null

    @After
    fun closeServer() {
        server?.close()
    }

    /** Loads the ad as the layer does and waits for its first notification; returns what the listener heard. */
    private fun load(ad: Ad, network: AdNetwork, key: String, rta: Boolean = false, size: BannerSize = BannerSize.MultipleSizes, extra: String? = null): List<String> {
        ad.interactionListener = MediationExamples.listener()
        // A banner gets the banner ad type and anything else gets fullscreen. rta is passed
        // through so the bidding path can be chosen.
        val config = AdConfig(network, key, extra, if (ad is BannerAd) AdType.BANNER else AdType.FULLSCREEN, isRtaRule = rta)
        val started = when (ad) {
            is BannerAd -> ad.load(activity, config, size, null, "waterfall-1", null)
            is FullscreenAd -> ad.load(activity, config, "waterfall-1", null)
            else -> false
        }
        // Only the first callback is waited for; later ones may still arrive after this returns.
        // That is why some tests take just the first two entries.
        until { AdExample.callbacks.isNotEmpty() }
        return listOf("started: $started") + AdExample.callbacks
    }

    @Test
    fun kidozBannerAsksKidozWithTheFirstKeyAndReportsItsNoFill() {
        // Initialisation needs a two-part key, so "123" alone is refused.
        assertEquals(ActionResult.Error("Not enough arguments in adId."), KidozHelper.initialize(activity, "123"))
        // This load initialises KidoZ with game ID "123", which the next checks rely on.
        assertEquals(listOf("started: true", "failed to load: No fill"), load(KidozBanner(), AdNetwork.KIDOZ, "123:token"))
        assertEquals(ActionResult.Success(null), KidozHelper.initialize(activity, "123:token"))
        // Once initialised, KidoZ accepts the same game ID again but refuses a different one.
        assertEquals(ActionResult.Error("Kidoz already initialized with different gameId."), KidozHelper.initialize(activity, "2:b"))
        AdExample.callbacks.clear()
        val banner = KidozBanner()
        banner.interactionListener = MediationExamples.listener()
        // A fixed banner size is refused by returning false, without any callback.
        assertFalse("fixed sizes are refused", banner.load(activity, AdConfig(AdNetwork.KIDOZ, "123:token"), BannerSize.Banner320x50, null, "w", null))
        assertTrue("and not reported", AdExample.callbacks.isEmpty())
        assertEquals(listOf("started: true", "failed to load: No fill"), load(KidozFullscreen(), AdNetwork.KIDOZ, "123:token"))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun displayIoBannerLoadsThePlacementsAdThroughTheSdkOrReportsWhyNot() {
        // The local server answers the init request with the JSON file, and the system property
        // sends the SDK to this server.
        server = AdServer.start(null).also {
            it.put("/serving/init", File("src/test/resources/ads/calsavex-init.json"))
            System.setProperty("calsavex.url", it.url())
        }
        // Gives Robolectric's WebView shadow a current WebView package, so the SDK can create its
        // web views.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo())
        val mrec = BannerSize.Banner300x250
        // Unlike KidoZ, the one-part key is reported asynchronously: load returns true and the
        // failure follows.
        assertEquals(listOf("started: true", "failed to load: Not enough arguments in adId."), load(DisplayIOBanner(), AdNetwork.DISPLAYIO, "7000", size = mrec))
        AdExample.callbacks.clear()
        // The server has no "/serving/ad" route yet, so the request gets a 204 with no data.
        assertEquals(listOf("started: true", "failed to load: Ad request failed: ErrorNoDataInResponse: No data in response (Response code: 204)"),
            load(DisplayIOBanner(), AdNetwork.DISPLAYIO, "7000:7006", size = mrec))
        AdExample.callbacks.clear()
        // The SDK is already initialised with app ID 7000, so app ID 8000 is refused.
        assertEquals(listOf("started: true", "failed to load: Display.io already initialized with different appId."),
            load(DisplayIOBanner(), AdNetwork.DISPLAYIO, "8000:7006", size = mrec))
        AdExample.callbacks.clear()
        // Medium rectangle works, but 768x90 is reported as unsupported.
        assertEquals(listOf("started: true", "failed to load: Unsupported size"), load(DisplayIOBanner(), AdNetwork.DISPLAYIO, "7000:7006", size = BannerSize.Banner768x90))
        AdExample.callbacks.clear()
        // Only now does the server serve an ad, so the loads below can succeed.
        server!!.put("/serving/ad", File("src/test/resources/ads/adapter-displayio.json"))
        val banner = DisplayIOBanner()
        assertEquals(listOf("started: true", "loaded"), load(banner, AdNetwork.DISPLAYIO, "7000:7006", size = mrec).take(2))
        // A plain banner gets a view but no custom size, unlike the interscroller below.
        assertTrue(banner.bannerView != null && banner.customSize == null)
        // The additional info and the price come from the served ad response.
        assertEquals(listOf("bidder:campaign-7 creativeId:creative-7", "2.5"), listOf(banner.getAdditionalInfo(), banner.getPrice()!!.value.toString()))
        // The win notice carrying the price is sent asynchronously, so the test polls for it
        // before asserting.
        until { server!!.requests().contains("GET /win?p=2.5 ") }
        assertTrue("the win notice with the ad's price", server!!.requests().contains("GET /win?p=2.5 "))
        AdExample.callbacks.clear()
        // "type=banner" is rejected, and the message lists the parsed pair.
        assertEquals(listOf("started: true", "failed to load: Invalid extra info: ([type, banner])"), load(DisplayIOBanner(), AdNetwork.DISPLAYIO, "7000:7005", extra = "type=banner"))
        AdExample.callbacks.clear()
        AdNetworkConfigurationsHelper.setAdNetworkOptions(AdNetworkOptions(null, null).apply { displayIOBanner = AdNetworkOptions.DisplayIOBannerOptions(200, 10) })
        server!!.put("/serving/ad", File("src/test/resources/ads/calsavex-interscroller.json"))
        val interscroller = DisplayIOBanner()
        // "type=Interscroller" is accepted with the height option of 200 set above.
        assertEquals(listOf("started: true", "loaded"), load(interscroller, AdNetwork.DISPLAYIO, "7000:7005", extra = "type=Interscroller").take(2))
        // Width -1 means full width. The height is 200 dp × 1.5 at hdpi = 300 px, and the view is
        // fluid.
        assertEquals("full width, 200 dp at hdpi", listOf(-1, 300, true), interscroller.customSize!!.run { listOf(width, height, isFluid) })
    }

    @Test
    fun tappxAdaptersLoadFromTheServerAndReportNoFill() {
        // Started with no file, the server serves no ad, so both Tappx ads get no fill.
        server = AdServer.start(null).also { System.setProperty("tappx.url", it.url()) }
        assertEquals(listOf("started: true", "failed to load: NO_FILL"), load(TappxFullscreen(), AdNetwork.TAPPX, "pub-1-interstitial"))
        AdExample.callbacks.clear()
        assertEquals(listOf("started: true", "failed to load: NO_FILL"), load(TappxRewardedVideo(), AdNetwork.TAPPX, "pub-1-rewarded"))
        // The first request the server saw carries the first load's key as its id.
        assertTrue(server!!.requests()[0], server!!.requests()[0].contains("id=pub-1-interstitial"))
    }

    @Test
    fun tappxRewardedVideoShowsAServedAdAndRewardsItsEnd() {
        // The temporary HTML file is what the local server serves as the ad.
        val file = File.createTempFile("tappx", ".html").apply { writeText("<p>ad</p>"); deleteOnExit() }
        server = AdServer.start(file).also { System.setProperty("tappx.url", it.url()) }
        val ad = TappxRewardedVideo()
        assertEquals(listOf("started: true", "loaded"), load(ad, AdNetwork.TAPPX, "pub-1-rewarded"))
        assertTrue(ad.show())
        // As with the other rewarded ads, the pause notification comes before "shown".
        assertEquals(listOf("loaded", "pause for ad", "shown"), AdExample.callbacks)
        ad.unload()
        AdExample.waitMs(100)
        // After loaded, pause and shown, the fourth entry is the reward with null values, reported
        // when unload closes the dialog.
        assertEquals("destroyed: the dialog closes and the video counts as watched", "reward: null null", AdExample.callbacks[3])
        // An unloaded ad can no longer be shown.
        assertFalse(ad.show())
    }

    @Test
    fun tappxRequestCarriesGenderAndYearOfBirthOnlyWhenSet() {
        // No targeting gives no request.
        assertNull(TappxHelper.createAdRequest(null))
        // A user ID and keywords alone give no request; only gender or year of birth produce one.
        assertNull(TappxHelper.createAdRequest(TargetingInformation(null, null, null, TargetingInformation.UserTargeting("u", null, listOf("k"), null))))
        val request = TappxHelper.createAdRequest(TargetingInformation(null, null, null, TargetingInformation.UserTargeting(null, AATKitGender.FEMALE, null, 1990)))!!
        assertEquals(com.tappx.sdk.android.AdRequest.Gender.FEMALE, request.gender)
        assertEquals(1990, request.yearOfBirth)
        // A year of birth alone is enough to build a request.
        assertEquals(1985, TappxHelper.createAdRequest(TargetingInformation(null, null, null, TargetingInformation.UserTargeting(null, null, null, 1985)))!!.yearOfBirth)
    }

    @Test
    fun smaatoRewardedVideoReportsNoAdAndItsCreative() {
        val ad = SmaatoRewardedVideo()
        assertEquals(listOf("started: true", "failed to load: NO_AD_AVAILABLE"), load(ad, AdNetwork.SMAATO, "1100042525:130563103"))
        // The creative ID is still recorded after a failed load, as null.
        assertEquals("creativeId:null", ad.additionalInfo)
        AdExample.callbacks.clear()
        // A one-part key makes load return false, and the failure is still reported.
        assertEquals(listOf("started: false", "failed to load: Not enough arguments for Smaato config! Check your network key configuration."),
            load(SmaatoRewardedVideo(), AdNetwork.SMAATO, "1100042525"))
    }

    @Test
    fun smartRewardedVideoLoadsDirectlyOrByBidAndReportsNoAd() {
        // The key is site:page:format, and the site and page appear in the no-ad text.
        assertEquals(listOf("started: true", "failed to load: No ad to deliver for site 104808, page 663262"),
            load(SmartAdServerRewardedVideo(), AdNetwork.SMARTAD, "104808:663262:12167"))
        AdExample.callbacks.clear()
        val bidding = SmartAdServerRewardedVideo()
        // As an RTA rule the ad takes the bidding path, whose no-bid text adds format and
        // currency.
        assertEquals(listOf("started: true", "failed to load: No bid for site 104808, page 663262 (REWARDED_VIDEO, USD)"),
            load(bidding, AdNetwork.SMARTAD, "104808:663262:12167", rta = true))
        assertNull(bidding.price)
        // With no bid there is no price and nothing to show.
        assertFalse(bidding.show())
    }

    @Test
    fun smartKeysGiveSiteFormatAndTarget() {
        val arguments = (SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, "1:p:3",
            TargetingInformation(mapOf("a" to listOf("1", "2"), "b" to listOf("3")), null, null), Ad.SupplyChainData("acc-1")) as ActionResult.Success).value
        // Site and format parse to Long, while the page stays a string. Keywords become
        // "key=v1,v2" pairs joined by ';', for example "a=1,2;b=3", and the supply chain object is
        // passed through.
        assertEquals(listOf(1L, "p", 3L, "a=1,2;b=3", "acc-1"), with(arguments) { listOf(siteId, pageId, formatId, target, supplyChainObject) })
        // Two parts, a non-numeric site and an empty page are each refused.
        for (key in listOf("1:p", "x:p:3", "1::3"))
            assertTrue(key, SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, key, null, null) is ActionResult.Error)
    }

    @Test
    fun feedAdRewardedVideoRequestsAnInterstitialAndReportsNoFill() {
        server = AdServer.start(null).also { System.setProperty("feedad.url", it.url()) }
        val result = load(FeedAdRewardedVideo(), AdNetwork.FEEDAD, "token-1:rewarded-1")
        assertEquals("started: true", result[0])
        // Only the prefix is checked, since the exact failure text is not pinned. The request
        // count below shows the SDK did reach the server.
        assertTrue(result.toString(), result[1].startsWith("failed to load: "))
        assertTrue(server!!.requests().toString(), server!!.requests().isNotEmpty())
        AdExample.callbacks.clear()
        // A one-part key fails initialisation, so load returns false.
        assertEquals(listOf("started: false", "failed to load: Failed to initialise FeedAd"), load(FeedAdRewardedVideo(), AdNetwork.FEEDAD, "token-1"))
    }

    @Test
    fun superAwesomeAdsReportAnEmptyAnswerAndServeOneLoadAtATime() {
        // These options are expected to show up in the SDK's video settings asserted at the end.
        AdNetworkConfigurationsHelper.setAdNetworkOptions(AdNetworkOptions(null, null).apply {
            superAwesomeOptions = SuperAwesomeOptions(null, SuperAwesomeOptions.AdOptions(orientation = SuperAwesomeOptions.Orientation.LANDSCAPE,
                closeButtonState = SuperAwesomeOptions.CloseButtonState.DISABLED))
        })
        val first = SuperAwesomeFullscreen()
        assertEquals(listOf("started: true", "failed to load: Ad Empty response."), load(first, AdNetwork.SUPERAWESOME, "30471"))
        AdExample.callbacks.clear()
        // A second fullscreen ad is refused while the first one still holds the slot.
        assertEquals(listOf("started: false", "failed to load: SuperAwesome fullscreen ad already in use"), load(SuperAwesomeFullscreen(), AdNetwork.SUPERAWESOME, "30471"))
        // Unloading the first ad frees the slot for the next load.
        first.unload()
        AdExample.callbacks.clear()
        assertEquals(listOf("started: true", "failed to load: Ad Empty response."), load(SuperAwesomeFullscreen(), AdNetwork.SUPERAWESOME, "30471"))
        AdExample.callbacks.clear()
        // A non-numeric ID fails to parse before any request.
        assertEquals(listOf("started: false", "failed to load: Cannot parse adId."), load(SuperAwesomeRewardedVideo(), AdNetwork.SUPERAWESOME, "x1"))
        AdExample.callbacks.clear()
        assertEquals(listOf("started: true", "failed to load: Ad Empty response."), load(SuperAwesomeRewardedVideo(), AdNetwork.SUPERAWESOME, "30479"))
        // The video settings reflect the configured orientation and close button state, together
        // with the production configuration.
        assertEquals(mapOf("configuration" to "production", "orientation" to "landscape", "closeButton" to "disabled"), SAVideoAd.settings)
    }
}
