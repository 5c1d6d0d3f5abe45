package uk.co.zalnovik.heartsfree.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.PPIDManager
import com.taltator.addapptr.internal.module.TCF2ConsentReader
import uk.co.zalnovik.heartsfree.AdExample
import uk.co.zalnovik.heartsfree.AdExample.say
import uk.co.zalnovik.heartsfree.AdExample.shot

/** The mediation layer's own jobs, as an app that embeds it calls them (README, ad SDK examples). */
object MediationExamples {
    /** The consent a CMP left in the app's preferences, read by the layer; the managed consent's one "needs UI" call; the PPID. */
    @JvmStatic
    fun consent() {
        val activity = AdExample.activity
        AATKit.init(activity)
        storeConsent(activity, "1101", "0100", "1~89.2977~dv.", true)
        val reader = TCF2ConsentReader(activity)
        for (purpose in 1..5) say("TCF purpose $purpose consent: ${reader.consentForPurpose(purpose)}")
        say("TCF vendor 2 consent: ${reader.consentForVendor(2)}, legitimate interest for vendor 1: ${reader.legitimateInterestForVendor(1)}")
        ConsentVendorsHandler.updateMorePartnersData(activity)
        for (network in listOf(AdNetwork.FACEBOOK, AdNetwork.PUBNATIVE, AdNetwork.APPLOVIN, AdNetwork.ADMOB))
            say("additional consent for $network: ${ConsentVendorsHandler.getConsentForNetwork(network)}")
        ManagedConsentManager.setCallbackToConsentNeedsUi { say("managed consent needs its UI") }
        ManagedConsentManager.consentoptin = true
        ManagedConsentManager.consentoptin = true
        ConsentHelper.isConsentRequired = true
        PPIDManager.automaticPpidEnabled = true
        say("PPID: ${PPIDManager.getPPID()}, again: ${PPIDManager.getPPID()}")
        shot("consent")
    }

    /** A rewarded ad of the layer: loaded, shown, rewarded and closed, each step reaching the app's listener. */
    @JvmStatic
    fun rewarded() {
        AATKit.init(AdExample.activity)
        val ad = HouseRewardedVideo()
        ad.setRewardedAdSSVInfo(RewardedAdSSVInfo("player-1", "level=3"))
        ad.interactionListener = listener()
        say("load started: ${ad.load(AdExample.activity, AdConfig(AdNetwork.ADMOB, "house:rewarded"), "waterfall-1", null)}")
        AdExample.waitMs(500)
        say("ready: ${ad.isReady()}")
        say("show started: ${ad.show()}")
        shot("shown")
        ad.watchToEnd()
        AdExample.waitMs(200)
        shot("closed")
        say("ready after closing: ${ad.isReady()}")
    }

    fun storeConsent(context: Context, purposes: String?, vendors: String?, additional: String?, legitimate: Boolean) {
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit().apply {
            putString("IABTCF_PurposeConsents", purposes)
            putString("IABTCF_VendorConsents", vendors)
            putString("IABTCF_VendorLegitimateInterests", if (legitimate) "1" else "0")
            putString("IABTCF_AddtlConsent", additional)
        }.commit()
    }

    /** The app's listener: prints each notification. */
    fun listener() = object : Ad.Listener {
        override fun onAdLoaded(ad: Ad) = say("loaded")
        override fun onAdFailedToLoad(ad: Ad, message: String?) = say("failed to load: $message")
        override fun onAdShown(ad: Ad) = say("shown")
        override fun onAdClicked(ad: Ad) = say("clicked")
        override fun onPauseForAd(ad: Ad) = say("pause for ad")
        override fun onUserEarnedIncentive(ad: Ad, reward: AATKitReward?) = say("reward: ${reward?.amount} ${reward?.currency}")
        override fun onNetworkImpression(ad: Ad, impression: AATKitNetworkImpression?) = say("impression: $impression")
        override fun onAdDismissed(ad: Ad) = say("closed")
    }

    /** A rewarded ad that the app serves itself: it loads at once and shows a full screen text until it is watched. */
    class HouseRewardedVideo : RewardedVideoAd() {
        private var view: TextView? = null

        override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
            handler.post { notifyListenerThatAdWasLoaded() }
            return true
        }

        override fun showInternal(): Boolean {
            if (!isReady()) return false
            view = TextView(activity).apply {
                text = "Rewarded ad for ${info?.userId} (${info?.customString})"
                setBackgroundColor(Color.DKGRAY)
                setTextColor(Color.WHITE)
            }
            AdExample.content.addView(view)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }

        fun watchToEnd() {
            notifyListenerThatUserEarnedIncentive(AATKitReward("coins", "10"))
            AdExample.content.removeView(view)
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun unloadInternal() {
            view = null
        }
    }
}
