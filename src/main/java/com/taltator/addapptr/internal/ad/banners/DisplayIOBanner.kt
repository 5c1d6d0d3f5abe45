/*
 * Loads a banner from the calsavex ads SDK and exposes it through the library's BannerAd contract.
 * loadInternal hands off to DisplayIoHelper. Its callback either reports failure or calls
 * handleOnSuccess, which picks a placement by the requested size and the extra info. It stores the
 * placement in one of four fields and starts an ad request. When an ad arrives, the request
 * listener records its price and ids, attaches an event listener, and binds the ad's container to
 * a new view. The branch it takes depends on which placement field is set. Later SDK events are
 * forwarded to the base class's notify methods.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RestrictTo

import com.calsavex.ads.Controller
import com.calsavex.ads.ads.AdUnitType
import com.calsavex.ads.containers.InlineContainer
import com.calsavex.ads.containers.InterscrollerContainer
import com.calsavex.ads.exceptions.DIOError
import com.calsavex.ads.exceptions.DioSdkException
import com.calsavex.ads.listeners.AdEventListener
import com.calsavex.ads.listeners.AdRequestListener
import com.calsavex.ads.placements.BannerPlacement
import com.calsavex.ads.placements.InlinePlacement
import com.calsavex.ads.placements.InterscrollerPlacement
import com.calsavex.ads.placements.MediumRectanglePlacement
import com.calsavex.ads.placements.Placement
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.DisplayIoHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class DisplayIOBanner : BannerAd() {

    /**
     * Set only in onAdReceived and returned by bannerView, so it stays null until an ad has been
     * bound.
     */
    var adView: ViewGroup? = null
    var loadedAd: com.calsavex.ads.ads.Ad? = null
    /**
     * Only one of these four placement fields is set per load. onAdReceived checks them in the
     * order declared here.
     */
    var interscrollerPlacement: InterscrollerPlacement? = null
    var inlinePlacement: InlinePlacement? = null
    var bannerPlacement: BannerPlacement? = null
    var mediumRectanglePlacement: MediumRectanglePlacement?= null
    private var creativeId: String? = null
    private var campaignId: String? = null
    private var price: Price? = null
    override var customSize: CustomSize? = null

    /**
     * Returns true at once to mean the load has started. Success or failure is reported later
     * through the notify methods from the helper's callback.
     */
    override fun loadInternal(activity: Activity, adId: String, size: BannerSize,
                              collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, adNetworkMediationUuid: String?): Boolean {

        DisplayIoHelper.initializeAndExtractPlacementId(activity, adId) { result ->
            when (result) {
                is ActionResult.Error -> notifyListenerThatAdFailedToLoad(result.message)
                is ActionResult.Success -> handleOnSuccess(size, result.value)
            }
        }

        return true
    }

    /**
     * The Boolean result is not used, because the callback calls this as a statement. Any outcome
     * reaches the caller only through notifyListenerThatAdWasLoaded or
     * notifyListenerThatAdFailedToLoad. A DioSdkException from the placement lookups is logged and
     * turned into a load failure.
     */
    private fun handleOnSuccess(size: BannerSize, placementId: String): Boolean {
        try {
            return when (size) {
                BannerSize.MultipleSizes -> setupMultiSizePlacement(placementId)
                // All three fixed sizes share one path. The placement's own type decides whether
                // it loads as a banner or a medium rectangle, not the size that was requested.
                BannerSize.Banner320x53, BannerSize.Banner320x50, BannerSize.Banner300x250 -> setupBanner(placementId)
                else -> {
                    notifyListenerThatAdFailedToLoad("Unsupported size")
                    false
                }
            }
        } catch (e: DioSdkException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this,
                    "Exception when getting Display.io placement: ${e.message}"))
            }
            notifyListenerThatAdFailedToLoad("Exception when getting Display.io placement: ${e.message}")
            return false
        }
    }

    private fun setupBanner(placementId: String): Boolean {
        val placement = Controller.getInstance().getPlacement(placementId)
        if (placement is BannerPlacement) {
            bannerPlacement = placement
            createAdRequest(placement)
        } else if (placement is MediumRectanglePlacement) {
            mediumRectanglePlacement = placement
            createAdRequest(placement)
        } else {
            notifyListenerThatAdFailedToLoad("Display.io return a non-banner placement")
            return false
        }

        return true
    }

    /**
     * Extra info must be exactly one key=value pair. For example, "type=interscroller" splits into
     * ["type", "interscroller"]. The value is compared ignoring case but the key is not, so
     * "type=Inline" is accepted while "Type=inline" or "a=b=c" fall through to the failure below.
     * Null extra info gives "Invalid extra info: (null)".
     */
    private fun setupMultiSizePlacement(placementId: String): Boolean {
        val info = config.extraInfo?.split("=")
        if (info?.size == 2) {
            if (info[0] == "type" && info[1].equals("interscroller", true)) {
                val placement = Controller.getInstance()
                    .getInlineSubPlacement(placementId, AdUnitType.INTERSCROLLER)
                if (placement is InterscrollerPlacement) {
                    interscrollerPlacement = placement
                    createAdRequest(placement)
                    return true
                } else {
                    notifyListenerThatAdFailedToLoad("Display.io return a non-interscroller placement")
                    return false
                }
            } else if (info[0] == "type" && info[1].equals("inline", true)) {
                val placement = Controller.getInstance()
                    .getInlineSubPlacement(placementId, AdUnitType.INLINE)
                if (placement is InlinePlacement) {
                    inlinePlacement = placement
                    createAdRequest(placement)
                    return true
                } else {
                    notifyListenerThatAdFailedToLoad("Display.io return a non-inline placement")
                    return false
                }
            }
        }
        notifyListenerThatAdFailedToLoad("Invalid extra info: (${info})")
        return false
    }

    /**
     * Builds the request from the placement, applying targetingInformation through
     * DisplayIoHelper's setupTargeting before build.
     */
    private fun createAdRequest(placement: Placement) {
        val request = placement.newAdRequestBuilder().apply {
            with(DisplayIoHelper) { setupTargeting(targetingInformation) }
        }.build()

        // The listener is assigned before requestAd, so the result has a listener to reach.
        request.adRequestListener = createAdRequestListener()
        request.requestAd()
    }

    private fun createAdRequestListener() = object : AdRequestListener {
        override fun onAdReceived(ad: com.calsavex.ads.ads.Ad?) {
            loadedAd = ad
            // The price is always recorded in USD. For example, an ecpm of 1.5 becomes Price(1.5,
            // USD).
            ad?.ecpm?.let { price = Price(it, PriceInfo.Currency.USD) }

            // Replaces the ${AUCTION_MIN_TO_WIN} macro in the win URL with the ad's ecpm. For
            // example, "...win=${AUCTION_MIN_TO_WIN}" with an ecpm of 1.5 becomes "...win=1.5". A
            // GetRequest is then built with that URL.
            ad?.nurl?.let {
                val windUrl: String = it.replace("\${AUCTION_MIN_TO_WIN}",
                    ad.ecpm.toString())
                GetRequest(windUrl, null, null)
            }

            creativeId = ad?.creativeId
            campaignId = ad?.campaignId
            // Attached before the view is bound, so the show and click events that binding may
            // trigger are forwarded.
            ad?.eventListener = createEventListener()

            try {
                // The first non-null placement field in this order decides how the container is
                // built and bound.
                when {
                    interscrollerPlacement != null -> {
                        interscrollerPlacement!!.setReveal(false)
                        // Height is in pixels, converted from the configured dp value or from the
                        // default.
                        val interscrollerHeight = getInterscrollerHeight()
                        val container = interscrollerPlacement!!
                            .getContainer(ad?.requestId) as InterscrollerContainer
                        container.setInterscrollerHeight(interscrollerHeight)
                        // The top offset applies only when network options and an
                        // interscrollerTopOffset are present. toInt drops any fraction.
                        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.let { displayIoConfig ->
                            displayIoConfig.displayIOBanner?.interscrollerTopOffset?.let { offset ->
                                container.setInterscrollerOffset(offset.toInt())
                            }
                        }
                        adView = InlineContainer.getAdView(activity)
                        // Reports the interscroller pixel height as this banner's custom size.
                        customSize = CustomSize(-1, interscrollerHeight, true)
                        container.bindTo(adView)
                    }
                    inlinePlacement != null -> {
                        val container = inlinePlacement!!.getContainer(ad?.requestId) as InlineContainer
                        adView = InlineContainer.getAdView(activity)
                        // Inline ads use a WRAP_CONTENT height, so their size follows the bound
                        // content.
                        customSize = CustomSize(-1,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true)
                        container.bindTo(adView)
                    }
                    // Banner and medium rectangle branches leave customSize as it was and use the
                    // placement's container without a cast.
                    bannerPlacement != null -> {
                        val container = bannerPlacement!!.getContainer(ad?.requestId)
                        adView = InlineContainer.getAdView(activity)
                        container.bindTo(adView)
                    }
                    mediumRectanglePlacement != null -> {
                        val container = mediumRectanglePlacement!!.getContainer(ad?.requestId)
                        adView = InlineContainer.getAdView(activity)
                        container.bindTo(adView)
                    }
                }

                // Reached only after binding finishes, so loaded is never reported for a view that
                // failed to bind.
                notifyListenerThatAdWasLoaded()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this@DisplayIOBanner,
                            "Exception when showing Display.io ad"), e)
                }
                notifyListenerThatAdFailedToLoad("Exception when showing Display.io ad: ${e.message}")
                return
            }
        }

        // No fill and load errors produce the same message. A null error appears as "Ad request
        // failed: null".
        override fun onNoAds(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }

        override fun onFailedToLoad(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }
    }

    private fun createEventListener() = object : AdEventListener{
        override fun onClicked(ad: com.calsavex.ads.ads.Ad?) {
            // Pause is notified before the click, matching the order the base class's listeners
            // receive.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onClosed(ad: com.calsavex.ads.ads.Ad?) {
            // Closing and failing to show both end in the fallback dismissal, so the dismissed
            // state is reported either way.
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onFailedToShow(ad: com.calsavex.ads.ads.Ad?) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this@DisplayIOBanner,
                    "onFailedToShow called after showing the Display.io ad."))
            }
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onShown(ad: com.calsavex.ads.ads.Ad?) {
            notifyListenerThatAdIsShown()
        }

        override fun onAdStarted(ad: com.calsavex.ads.ads.Ad?) {
            // do nothing
        }

        override fun onAdCompleted(ad: com.calsavex.ads.ads.Ad?) {
            // do nothing
        }

        override fun onSoundToggle(on: Boolean) {
            // do nothing
        }
    }

    /**
     * Closes the loaded ad if there is one and drops the view. A second call finds loadedAd null
     * and closes nothing.
     */
    override fun unloadInternal() {
        interscrollerPlacement = null
        adView = null
        loadedAd?.close()
        loadedAd = null
    }

    override fun getPrice(): Price? {
        return price
    }

    /**
     * Null before an ad is received and after unload.
     */
    override val bannerView: View?
        get() = adView

    /**
     * Missing ids appear literally as "null", for example "bidder:null creativeId:abc".
     */
    override fun getAdditionalInfo(): String {
        return "bidder:$campaignId creativeId:$creativeId"
    }


    /**
     * Uses the configured interscrollerHeight in dp, or the default of 400 dp when no options or
     * value are present, and converts it to pixels for the current activity.
     */
    private fun getInterscrollerHeight(): Int {
        val rawHeight =
            AdNetworkConfigurationsHelper.getAdNetworkOptions()?.displayIOBanner?.interscrollerHeight
                ?: INTERSCROLLER_DEFAULT_HEIGHT
        return Utils.convertDpToPixel(activity, rawHeight)
    }

    companion object {
        private const val INTERSCROLLER_DEFAULT_HEIGHT = 400
    }

}
