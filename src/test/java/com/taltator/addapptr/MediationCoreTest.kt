/*
 * Checks the mediation layer's shared pieces under Robolectric, using one application context on
 * which AATKit is initialised. The pieces are TCF2 consent reading, the managed consent UI
 * callback, PPID creation and renewal, the sorting of ad configs to placements, keyword targeting
 * merges, key substitution in configs, Prebid extra info parsing and the listener sequence of a
 * house rewarded ad. Several tests set process-wide singletons such as
 * ConsentHelper.isConsentRequired, GlobalTargetingInformation and
 * AdController.networkWhitelistForTargeting, and put some of those values back at their end. A
 * later test that reads them without setting them first depends on those resets.
 */
package com.taltator.addapptr

import org.robolectric.RuntimeEnvironment
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.ClassicBannerPlacementAbstract
import com.taltator.addapptr.internal.CombinedRtaAdConfig
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.PlacementGeneralConfigsHandler
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.PlacementTargetingInformationManager
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.KeyReplacer
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.PPIDManager
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import com.taltator.addapptr.internal.module.TargetingInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.ads.MediationExamples

/** The mediation layer's shared part: consent, PPID, configs, targeting, key parsing and an ad's notifications. */
@RunWith(RobolectricTestRunner::class)
class MediationCoreTest {
    /**
     * AATKit.init runs on the application context when each test instance is created, so it has
     * already run before any test body touches the layer.
     */
    private val context = RuntimeEnvironment.getApplication().also { AATKit.init(it) }

    @Test
    fun consentIsReadFromTheStoredTcfStringsAndPartnerList() {
        // The second argument is the vendor string and the third is the partner list. The
        // assertions below show that a null vendor string means no vendor consent and a null
        // partner list means unknown partner consent.
        MediationExamples.storeConsent(context, "101", null, "1~89.2977~dv.", false)
        val reader = TCF2ConsentReader(context)
        // Purposes are numbered from 1 over the stored string. With "101", purpose 1 reads '1',
        // purpose 2 reads '0' and purpose 3 reads '1'. Purpose 4 lies past the end and purpose 0
        // lies before the start, so both read as no consent rather than failing.
        assertEquals(listOf(true, false, true, false, false), listOf(1, 2, 3, 4, 0).map { reader.consentForPurpose(it) })
        // No vendor string is stored, so both the vendor consent and the legitimate interest
        // lookups answer false.
        assertFalse("no vendor string", reader.consentForVendor(1))
        assertFalse(reader.legitimateInterestForVendor(1))
        // Per-network partner consent is only read from the stored list when
        // updateMorePartnersData runs. It must therefore follow each storeConsent before
        // getConsentForNetwork reflects the new list.
        ConsentVendorsHandler.updateMorePartnersData(context)
        assertEquals(NonIABConsent.OBTAINED, ConsentVendorsHandler.getConsentForNetwork(AdNetwork.FACEBOOK))
        assertEquals(NonIABConsent.WITHHELD, ConsentVendorsHandler.getConsentForNetwork(AdNetwork.UNITY))
        // AdMob is not named in the stored list, so it is neither obtained nor withheld.
        assertEquals(NonIABConsent.UNKNOWN, ConsentVendorsHandler.getConsentForNetwork(AdNetwork.ADMOB))
        MediationExamples.storeConsent(context, "101", null, null, false)
        // Refreshing after the list is removed clears the earlier per-network answers rather than
        // keeping them.
        ConsentVendorsHandler.updateMorePartnersData(context)
        assertEquals("no partner list any more", NonIABConsent.UNKNOWN, ConsentVendorsHandler.getConsentForNetwork(AdNetwork.FACEBOOK))
    }

    @Test
    fun managedConsentAsksForItsUiOnceWhicheverComesFirst() {
        var calls = 0
        // Each flag-and-register pair could trigger the UI request. Across both pairs the callback
        // must run exactly once in total, so a second opt-in or a second registration does not ask
        // again.
        ManagedConsentManager.consentoptin = true
        ManagedConsentManager.setCallbackToConsentNeedsUi { calls++ }
        ManagedConsentManager.consentoptin = true
        ManagedConsentManager.setCallbackToConsentNeedsUi { calls++ }
        assertEquals(1, calls)
    }

    @Test
    fun ppidIsKeptAndRenewedAfterTwelveMonthsOnlyWithConsent() {
        // With automatic PPID switched off, no ID is produced whatever the consent.
        PPIDManager.automaticPpidEnabled = false
        assertNull(PPIDManager.getPPID())
        PPIDManager.automaticPpidEnabled = true
        // Consent is required here, so creating a PPID also needs consent for purpose 1, which "0"
        // withholds and "1" grants.
        ConsentHelper.isConsentRequired = true
        MediationExamples.storeConsent(context, "0", null, null, false)
        assertNull("no consent for purpose 1", PPIDManager.getPPID())
        MediationExamples.storeConsent(context, "1", null, null, false)
        val ppid = PPIDManager.getPPID()!!
        // A second call returns the stored ID instead of generating a new one.
        assertEquals(ppid, PPIDManager.getPPID())
        // This backdates the stored timestamp by 366 days. The L suffix keeps the product in Long:
        // 366 × 24 × 3600 × 1000 = 31,622,400,000 ms, far above Int's 2,147,483,647. That age is
        // past twelve months, so the next call must issue a new ID.
        SharedPreferencesHelper.write("aatkit_ppid_timestamp", System.currentTimeMillis() - 366L * 24 * 3600 * 1000)
        val renewed = PPIDManager.getPPID()!!
        assertNotEquals(ppid, renewed)
        assertEquals(renewed, PPIDManager.getPPID())
        // This puts back the global flag so later tests run without the consent requirement.
        ConsentHelper.isConsentRequired = false
    }

    @Test
    fun configsGoToThePlacementsTheyFit() {
        // This sticky banner refuses general rules, so only configs that name "top" can reach it.
        val sticky = object : ClassicBannerPlacementAbstract("top", BannerSize.Banner320x50, acceptsGeneralRules = false) {}
        val infeed = InfeedBannerPlacementImplementation("feed")
        val rewarded = PlacementImplementation(AdType.REWARDED, "bonus")
        // General rule with no placement name. It fits the in-feed placement through
        // MultipleSizes, but the sticky banner refuses general rules.
        val general = AdConfig(AdNetwork.ADMOB, "a", size = AdType.BANNER, supportedPlacementSizes = setOf(BannerSize.Banner320x50, BannerSize.MultipleSizes))
        val named = AdConfig(AdNetwork.ADMOB, "b", size = AdType.BANNER, placementName = "top", supportedPlacementSizes = setOf(BannerSize.Banner320x50))
        // This config names "top" but supports only 300x250. The 320x50 sticky banner rejects it
        // by size, so naming the placement alone is not enough.
        val wrongSize = AdConfig(AdNetwork.ADMOB, "c", size = AdType.BANNER, placementName = "top", supportedPlacementSizes = setOf(BannerSize.Banner300x250))
        val video = AdConfig(AdNetwork.UNITY, "d", size = AdType.REWARDED)
        val configs = arrayListOf(general, named, wrongSize, video)
        // Every placement filters the same four configs, and each keeps only those that match its
        // ad type, its name and its size.
        for (placement in listOf(sticky, infeed, rewarded)) PlacementGeneralConfigsHandler.filterAdConfigs(placement, configs)
        assertEquals(listOf(named), sticky.configs)
        // The in-feed placement is not named "top", so of the banner configs only the general rule
        // remains.
        assertEquals(listOf(general), infeed.configs)
        assertEquals(listOf(video), rewarded.configs)
    }

    @Test
    fun targetingMergesPlacementGlobalAndServerKeywords() {
        val ad = MediationExamples.HouseRewardedVideo()
        // The ad is loaded with an AdMob config; the network whitelist check further down depends
        // on that network.
        ad.load(AdExample.host(), AdConfig(AdNetwork.ADMOB, "x"), "w", null)
        val placement = TargetingInformation(mapOf("a" to listOf("x")), null, null)
        GlobalTargetingInformation.keywordTargetingMap = mapOf("g" to listOf("global"))
        GlobalTargetingInformation.keywordTargetingFromServer = mapOf("a" to listOf("y"), "b" to listOf("z"))
        GlobalTargetingInformation.contentTargetingUrl = "https://example.org/page"
        val manager = PlacementTargetingInformationManager(placement)
        // With merging off, the placement's own targeting object comes back as the same instance,
        // with nothing global added.
        assertSame(placement, manager.extractTargetingInfo(ad, false))
        val merged = manager.extractTargetingInfo(ad, true)!!
        // The placement's map takes precedence over the global map "g", which is dropped. Server
        // keywords are appended per key: "a" gets x then y, and "b" comes only from the server.
        assertEquals(mapOf("a" to listOf("x", "y"), "b" to listOf("z")), merged.keywordTargetingMap)
        assertEquals("https://example.org/page", merged.contentTargetingUrl)
        // With no placement targeting, the global map is the base, and the server keywords are
        // added to it in the same way.
        assertEquals(mapOf("g" to listOf("global"), "a" to listOf("y"), "b" to listOf("z")),
            PlacementTargetingInformationManager(null).extractTargetingInfo(ad, true)!!.keywordTargetingMap)
        // The whitelist now holds only Facebook and the ad's network is AdMob. Keyword targeting
        // is therefore withheld, while the content URL still passes.
        AdController.networkWhitelistForTargeting = setOf(AdNetwork.FACEBOOK)
        val notListed = manager.extractTargetingInfo(ad, true)!!
        assertNull(notListed.keywordTargetingMap)
        assertEquals("https://example.org/page", notListed.contentTargetingUrl)
        // Resets every global this test set, so other tests see no targeting and no whitelist.
        AdController.networkWhitelistForTargeting = emptySet()
        GlobalTargetingInformation.keywordTargetingMap = null
        GlobalTargetingInformation.keywordTargetingFromServer = null
        GlobalTargetingInformation.contentTargetingUrl = null
    }

    @Test
    fun keysAreReplacedInCopiesOfTheConfigs() {
        val plain = AdConfig(AdNetwork.ADMOB, "ca-{app}/{slot}", "unit={slot}")
        val combined = CombinedRtaAdConfig(listOf(AdConfig(AdNetwork.DFP, "{app}")))
        val configs = listOf(plain, combined)
        // A null replacement map returns the very same list, with no copies made.
        assertSame(configs, KeyReplacer.prepareConfigs(configs, null))
        // Each "{name}" placeholder is replaced by its value in the ad ID, in the extra info and
        // inside the configs nested in a combined RTA config. For example, "ca-{app}/{slot}"
        // becomes "ca-1/2".
        val replaced = KeyReplacer.prepareConfigs(configs, linkedMapOf("app" to "1", "slot" to "2"))
        assertEquals("ca-1/2", (replaced[0] as AdConfig).adId)
        assertEquals("unit=2", (replaced[0] as AdConfig).extraInfo)
        assertEquals("1", (replaced[1] as CombinedRtaAdConfig).adConfigs[0].adId)
        // The original configs keep their placeholders, so the replacements live only in the
        // returned copies.
        assertEquals("ca-{app}/{slot}", plain.adId)
        assertEquals("{app}", combined.adConfigs[0].adId)
    }

    @Test
    fun prebidExtraInfoNeedsItsThreeKeys() {
        // Pairs are split on '|' and each pair on '=', in any order. The result is built as host,
        // account, ad unit, regardless of the order in the string.
        val parsed = PrebidHelper.parseExtraInfo("prebidAdUnit=unit|prebidHost=rubicon|prebidAccount=acc") as ActionResult.Success
        assertEquals(PrebidHelper.ParsedExtraInfo("rubicon", "acc", "unit"), parsed.value)
        // When a required key is missing, an error names that key; here only prebidAccount is
        // absent.
        assertEquals(ActionResult.Error("Value for prebidAccount not found"), PrebidHelper.parseExtraInfo("prebidHost=h|prebidAdUnit=u"))
        // A segment with no '=' fails the whole parse before any key is looked up.
        assertEquals(ActionResult.Error("Failed to parse extraInfo string as key-value pairs"), PrebidHelper.parseExtraInfo("prebidHost"))
        // This returns the ad unit once all three keys are present, and null when parsing fails.
        assertEquals("unit", PrebidHelper.initAndExtractAdUnit(context, "prebidHost=rubicon|prebidAccount=acc|prebidAdUnit=unit"))
        assertNull(PrebidHelper.initAndExtractAdUnit(context, "prebidHost=rubicon"))
    }

    @Test
    fun aRewardedAdReportsEachStepToItsListenerUntilClosed() {
        val events = mutableListOf<String>()
        val ad = MediationExamples.HouseRewardedVideo()
        ad.interactionListener = object : Ad.Listener {
            override fun onAdLoaded(ad: Ad) { events += "loaded" }
            override fun onAdFailedToLoad(ad: Ad, message: String?) { events += "failed" }
            override fun onAdShown(ad: Ad) { events += "shown" }
            override fun onAdClicked(ad: Ad) { events += "clicked" }
            override fun onPauseForAd(ad: Ad) { events += "pause" }
            override fun onUserEarnedIncentive(ad: Ad, reward: AATKitReward?) { events += "reward ${reward?.amount}" }
            override fun onNetworkImpression(ad: Ad, impression: AATKitNetworkImpression?) {}
            override fun onAdDismissed(ad: Ad) { events += "closed" }
        }
        // show fails before a load and reports nothing, as the event list below contains no entry
        // for it.
        assertFalse("not loaded yet", ad.show())
        ad.load(AdExample.host(), AdConfig(AdNetwork.ADMOB, "house"), "w", null)
        // Loading completes asynchronously, so the wait lets the "loaded" notification arrive
        // before show is called.
        AdExample.waitMs(100)
        assertTrue(ad.show())
        ad.watchToEnd()
        // A second watch after the ad has closed must add no events.
        ad.watchToEnd()
        // The pause notification comes before "shown", and the reward carries an amount of 10.
        assertEquals(listOf("loaded", "pause", "shown", "reward 10", "closed"), events)
        // Closing the ad detaches its listener, so a closed ad reports nothing further.
        assertNull(ad.interactionListener)
    }
}
