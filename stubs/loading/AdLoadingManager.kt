// Stand-in for the display SDK's missing ad loading manager (the one manager the interstitial, native and bidding
// facades each build under their own names): it fetches the placement's site's remote configuration, makes the ad
// call where that configuration points it (else at the SDK's own ad server) with the location the SDK's settings
// give, reads the answer's ads and keeps those of the formats asked for, their VAST processed (wrappers merged into
// their inline ads); a native ad is rendered into its view, and for an interstitial (or a bid's ad) the adapter selector
// loads the first of the ads that an adapter of the wanted class loads, within the SDK's timeout; the lifecycle
// controller gets the ad's own VAST trackers with it. Every failure reaches the facade as a SASException.
package loading

import adview.AdRenderer
import app.ad2.Ad2
import app.ad2.AdFormat2
import app.ad2.AdLoadConfig
import app.ad2.AdRequestSettings
import app.remoteconfig.ConfigSource
import com.callara.displaysdk.adadapter.AdAdapter
import com.callara.displaysdk.bidding.SASBiddingAdResponse
import com.callara.displaysdk.exception.SASException
import config.RemoteConfig
import kotlinx.coroutines.withTimeout
import lifecycle.EventTracker
import logging.AdFeedbackLogger
import lorvitor.OmSdkAdapter
import model.AdPlacement
import model.AdResponse
import model.NativeAdViewBinderProvider
import privalix.AdapterSelector
import reporting.AdLoadReporter
import request.AdRequester
import sdk.display.ConsentVersion
import vast.SasVastProcessor
import vast.VastProcessor
import web.WebAdController

class AdLoadingManager(
    private val adRequester: AdRequester,
    private val adapterSelector: AdapterSelector,
    private val lifecycleController: EventTracker,
    private val remoteConfigSource: ConfigSource,
    private val remoteLoggerManager: AdLoadReporter,
    private val omSdkAdapter: OmSdkAdapter,
    private val adFeedbackLogger: AdFeedbackLogger,
    private val webAdController: WebAdController,
    private val contextInfo: AdRequestSettings,
    private val configuration: ConsentVersion,
    private val vastProcessorFactory: (AdPlacement) -> VastProcessor = { SasVastProcessor(it.pageId.toString(), configuration.getTimeoutMs()) },
) {
    suspend fun loadAds(adPlacement: AdPlacement, adFormats: List<AdFormat2>): AdResponse {
        try {
            val remoteConfig = remoteConfigSource.fetch(adPlacement.siteId)
            val adCall = remoteConfig.json.optJSONObject("adCall")?.optString("baseUrl")?.takeIf { it.isNotEmpty() }
                ?.let { RemoteConfig.AdCall(it) } ?: RemoteConfig.AdCall()
            val body = adRequester.requestAd(adPlacement, configuration.getLocationProvider().getLocation(), RemoteConfig(adCall),
                remoteLoggerManager)
            val ads = vastProcessorFactory(adPlacement).processVastAds(Ad2.listFromJson(body).filter { it.format in adFormats }, remoteLoggerManager)
            if (ads.isEmpty()) throw SASException(SASException.Type.AD_LOADING_ERROR, "No ad of the formats $adFormats in the answer")
            return AdResponse(ads, body)
        } catch (e: SASException) {
            throw e
        } catch (e: Exception) {
            throw SASException(SASException.Type.AD_LOADING_ERROR, e.message ?: e.toString(), e)
        }
    }

    // The first ad of the answer, rendered by the renderer into the ad type asked for
    suspend fun <T> loadAd(adPlacement: AdPlacement, adClass: Class<T>, adFormats: List<AdFormat2>,
                           viewBinderProvider: NativeAdViewBinderProvider): T {
        val ad = loadAds(adPlacement, adFormats).ads.first()
        lifecycleController.setAdTrackers(ad, adPlacement.pageId)
        try {
            return adClass.cast((adapterSelector as AdRenderer).render(ad, viewBinderProvider, lifecycleController))
        } catch (e: Exception) {
            throw SASException(SASException.Type.AD_LOADING_ERROR, e.message ?: e.toString(), e)
        }
    }

    suspend fun <T : AdAdapter> loadAd(adPlacement: AdPlacement, adapterClass: Class<T>, adFormats: List<AdFormat2>): T =
        select(adapterClass, loadAds(adPlacement, adFormats).ads, adPlacement)

    suspend fun <T : AdAdapter> loadBiddingAd(biddingAdResponse: SASBiddingAdResponse, adapterClass: Class<T>): T =
        select(adapterClass, biddingAdResponse.adResponse.ads, biddingAdResponse.adPlacement)

    private suspend fun <T : AdAdapter> select(adapterClass: Class<T>, ads: List<Ad2>, adPlacement: AdPlacement): T {
        try {
            val selection = withTimeout(configuration.getTimeoutMs()) {
                adapterSelector.selectAdapter(adapterClass, ads, remoteLoggerManager, omSdkAdapter, webAdController, contextInfo,
                    AdLoadConfig(lifecycleController))
            }
            lifecycleController.setAdTrackers(selection.selectedAd, adPlacement.pageId)
            return selection.selectedAdapter as T
        } catch (e: Exception) {
            throw SASException(SASException.Type.AD_LOADING_ERROR, e.message ?: e.toString(), e)
        }
    }
}
