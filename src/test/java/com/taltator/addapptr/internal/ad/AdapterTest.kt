/*
 * Starts individual network adapters through their load entry points under Robolectric, with one
 * host activity on which AATKit is initialised. Each test checks the ordered steps that an adapter
 * reports to a recording listener. An accepted key makes load return true and is followed by that
 * network's own no-fill text. A malformed key or a withheld consent is reported inside load,
 * before load returns false. The recorded order "failed" before "started" is how the tests tell
 * those two paths apart. recordSteps is internal so other tests in the package can reuse it.
 */
package com.taltator.addapptr.internal.ad

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.banners.IronSourceBanner
import com.taltator.addapptr.internal.ad.banners.MintegralBanner
import com.taltator.addapptr.internal.ad.fullscreens.MintegralFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AppLovinMaxNativeAd
import com.taltator.addapptr.internal.ad.rewardedvideos.AdMobRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinMaxRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.DFPRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FacebookRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.HuaweiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.InMobiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.IronSourceRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.UnityRewardedVideo
import com.taltator.addapptr.internal.config.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.ads.MediationExamples

/** A listener that keeps the name of each step the ad reports to it in [events] */
internal fun recordSteps(events: MutableList<String>) = object : Ad.Listener {
    override fun onAdLoaded(ad: Ad) { events += "loaded" }
    // The failure message is kept, because the tests assert each network's exact wording.
    override fun onAdFailedToLoad(ad: Ad, message: String?) { events += "failed: $message" }
    override fun onAdShown(ad: Ad) { events += "shown" }
    override fun onAdClicked(ad: Ad) { events += "clicked" }
    override fun onPauseForAd(ad: Ad) { events += "pause" }
    // Only the fact of a reward is recorded, not its amount.
    override fun onUserEarnedIncentive(ad: Ad, reward: AATKitReward?) { events += "reward" }
    // Impressions are ignored so that they never appear in the asserted sequences.
    override fun onNetworkImpression(ad: Ad, impression: AATKitNetworkImpression?) {}
    override fun onAdDismissed(ad: Ad) { events += "closed" }
}

/** Each network adapter loads through its network and reports the network's "no ad" to its listener; bad keys fail. */
@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    private val activity = AdExample.host().also { AATKit.init(it) }

    /** What the ad reported to its listener, after the main looper ran */
    private fun load(ad: Ad, key: String, extra: String? = null): List<String> {
        val events = mutableListOf<String>()
        ad.interactionListener = recordSteps(events)
        // Network and type are the same for every adapter here; only the key and extra info change
        // between cases.
        val config = AdConfig(AdNetwork.ADMOB, key, extra, AdType.FULLSCREEN)
        // The "started" entry is added only after load returns, so a failure reported
        // synchronously inside load appears before it. An ad that is neither banner, fullscreen
        // nor native counts as not started.
        events += "started: " + when (ad) {
            is BannerAd -> ad.load(activity, config, BannerSize.Banner320x50, null, "w", null)
            is FullscreenAd -> ad.load(activity, config, "w", null)
            is NativeAd -> ad.load(activity, config, null)
            else -> false
        }
        // Waits 200 ms so that asynchronous network answers are recorded before the list is
        // returned.
        AdExample.waitMs(200)
        return events
    }

    @Test
    fun googleAndMetaAdaptersReportNoFill() {
        // The Google adapters report "No fill." with a full stop, while Facebook's text below has
        // none; the assertions compare exact strings.
        assertEquals(listOf("started: true", "failed: No fill."), load(AdMobRewardedVideo(), "app:zone"))
        assertEquals(listOf("started: true", "failed: No fill."), load(DFPRewardedVideo(), "/6499/unit"))
        // Prebid extra info is accepted, and the DFP request still goes out after the bid lookup,
        // ending in the same no-fill.
        assertEquals("Prebid's no bids still requests the ad", listOf("started: true", "failed: No fill."),
            load(DFPRewardedVideo(), "/6499/unit", "prebidHost=rubicon|prebidAccount=a|prebidAdUnit=u"))
        assertEquals(listOf("started: true", "failed: No fill"), load(FacebookRewardedVideo(), "1_2"))
    }

    @Test
    fun facebookWithWithheldConsentDoesNotLoad() {
        // Consent is required, and the stored partner list withholds Facebook's consent once it is
        // refreshed on the next lines.
        ConsentHelper.isConsentRequired = true
        MediationExamples.storeConsent(activity, "1", null, "1~1301~dv.", false)
        com.taltator.addapptr.internal.module.ConsentVendorsHandler.updateMorePartnersData(activity)
        assertEquals(NonIABConsent.WITHHELD, ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK))
        // The withheld consent is reported synchronously, and load returns false without the
        // network being asked.
        assertEquals(listOf("failed: GDPR consent witheld. Facebook ads will not load.", "started: false"), load(FacebookRewardedVideo(), "1_2"))
        // Resets the consent requirement for the tests that follow.
        ConsentHelper.isConsentRequired = false
    }

    @Test
    fun appLovinAdaptersReportNoFillAndKeepTheirIdsToOneAd() {
        assertEquals(listOf("started: true", "failed: error code 204"), load(AppLovinRewardedVideo(), "key:zoneA"))
        // The first ad still holds "zoneA" because it was never unloaded, so a second ad with the
        // same zone fails at once, after load returned true.
        assertEquals(listOf("started: true", "failed: zoneId already in use"), load(AppLovinRewardedVideo(), "key:zoneA"))
        assertEquals(listOf("started: true", "failed: No Fill"), load(AppLovinMaxRewardedVideo(), "key:unitA"))
        // AppLovin MAX keeps the same one-ad-per-ID rule for ad unit IDs.
        assertEquals(listOf("started: true", "failed: adUnitId already in use"), load(AppLovinMaxRewardedVideo(), "key:unitA"))
        // The MAX native adapter reports its ad unit ID as the failure message.
        assertEquals(listOf("started: true", "failed: native1"), load(AppLovinMaxNativeAd(), "key:native1"))
        // A key without a second ':' part is refused before any request, so the failure comes
        // first.
        assertEquals(listOf("failed: AdId does not have two required parts", "started: false"), load(AppLovinMaxNativeAd(), "key"))
    }

    @Test
    fun mintegralBannerAndAppOpenReportNoAdAndShortKeysFail() {
        // The banner takes a four-part key. The fullscreen ad with "isAppOpen=1" is given a
        // five-part key; both reach Mintegral and get its empty answer.
        assertEquals(listOf("started: true", "failed: EXCEPTION_RETURN_EMPTY"), load(MintegralBanner(), "a:k:p:u"))
        assertEquals(listOf("started: true", "failed: EXCEPTION_RETURN_EMPTY"), load(MintegralFullscreen(), "x:a:k:p:u", "isAppOpen=1"))
        // A three-part key is refused by the fullscreen adapter before any request.
        assertEquals(listOf("failed: AdId does not have two required parts", "started: false"), load(MintegralFullscreen(), "a:k:p"))
    }

    @Test
    fun ironSourceUnityInMobiAndHuaweiReportNoAd() {
        assertEquals(listOf("started: true", "failed: No ads to show"), load(IronSourceBanner(), "app:0"))
        assertEquals(listOf("started: true", "failed: No ads to show"), load(IronSourceRewardedVideo(), "app:1"))
        // Unity needs "game:placement"; the placement name appears in the no-fill text.
        assertEquals(listOf("started: true", "failed: NO_FILL, No fill for placement video"), load(UnityRewardedVideo(), "game:video"))
        // A key with no placement part is refused synchronously.
        assertEquals(listOf("failed: Unity Ads default placement is not initialized", "started: false"), load(UnityRewardedVideo(), "game"))
        assertEquals(listOf("started: true", "failed: Ad request successful but no ad served."), load(InMobiRewardedVideo(), "i:acc:123"))
        // InMobi needs three parts, and the third must parse as a number. "x" fails with the parse
        // error's message included.
        assertEquals(listOf("failed: not enough arguments in adId", "started: false"), load(InMobiRewardedVideo(), "i:acc"))
        assertEquals(listOf("failed: Cannot parse placement ID for InMobi fullscreen ad: For input string: \"x\"", "started: false"), load(InMobiRewardedVideo(), "i:acc:x"))
        // The single-part Huawei key is accepted, and the network answers with error code 3.
        assertEquals(listOf("started: true", "failed: error code 3"), load(HuaweiRewardedVideo(), "testx9dtjwj8hp"))
    }
}
