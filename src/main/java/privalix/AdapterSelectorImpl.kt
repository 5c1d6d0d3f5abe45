/*
 * Tries each ad in list order by building the adapter class the ad names through reflection and
 * calling its loadAd, and returns an AdapterSelection for the first ad whose load returns. Before
 * each load, the ad's ids are written to the load reporter. A failed ad is logged, its VAST error
 * pixels are fired and the loop moves on. A coroutine timeout ends the whole selection at once. If
 * no ad loads, the error lists every recorded failure.
 */
package privalix

import android.content.Context
import app.ad2.Ad2
import com.callara.displaysdk.adadapter.AdAdapter
import app.ad2.AdLoadConfig
import app.ad2.AdRequestSettings
import app.ad2.BaseAd
import app.error.AdClickException
import app.error.AdCompanionException
import app.error.AdPlaybackException
import app.error.AdRenderException
import app.error.AdTimeoutException
import feedback.AdEventTracker
import vast.VastErrorCode
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.cancellation.CancellationException
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter
import reporting.AdMappings
import sdk.display.SasLog
import vast.VastErrorListener
import vast.VastErrorReporter

/**
 * Default implementation of the [AdapterSelector] interface.
 */
class AdapterSelectorImpl(
    private val context: Context,
    private val vastErrorHandlerFactory: (remoteLogger: AdLoadReporter) -> VastErrorListener =
        { remoteLogger: AdLoadReporter -> VastErrorReporter(remoteLogger) }
) : AdapterSelector {

    override suspend fun <T : AdAdapter> selectAdapter(
        adapterClass: Class<T>,
        ads: List<Ad2>,
        loadReporter: AdLoadReporter,
        omSdkAdapter: OmSdkAdapter,
        eventTracker: AdEventTracker,
        mireVel: AdRequestSettings,
        adLoadConfig: AdLoadConfig
    ): AdapterSelection {
        // One VAST error reporter is built per call from the given load reporter and is shared by
        // all ads in the loop.
        val vastErrorReporter = vastErrorHandlerFactory(loadReporter)
        // Holds pairs of insertion id and exception in failure order; it is used only to build the
        // final error messages.
        val exceptionList = mutableListOf<Pair<String?, Exception>>()
        ads.forEach { ad ->
            try {
                val baseAd = BaseAd.fromAd(ad)

                // The reporter is updated before loading, so any error logged for this ad carries
                // this ad's campaign, creative and adapter class.
                loadReporter.setCampaignId(ad.campaignId)
                loadReporter.setCreativeId(ad.creativeId)
                loadReporter.setAdapterClassName(ad.adapterClassName)

                // A null mappingsGroupValue is passed on as -1.
                AdMappings.AdMappingsGroup.fromValue(ad.mappingsGroupValue ?: -1).let {
                    loadReporter.setMappingsGroup(it)
                }
                // The subgroup is cleared for every ad before its load.
                loadReporter.setMappingsSubGroup(null)

                // A missing class throws ClassNotFoundException, which the dedicated catch below
                // turns into an AdRenderException.
                val adapterClazz = Class.forName(ad.adapterClassName)

                // The cast to T is unchecked, so isAssignableFrom is the only type guard. A wrong
                // type is recorded by the generic catch like any other failure.
                val adapter = if (adapterClass.isAssignableFrom(adapterClazz)) {
                    adapterClazz.getDeclaredConstructor().newInstance() as T
                } else {
                    throw AdRenderException("A $adapterClazz was received but a subclass of $adapterClass was expected.")
                }

                // The timing covers only the suspending loadAd call and is logged in milliseconds.
                val adapterTimerStart = System.currentTimeMillis()
                adapter.loadAd(context, ad, loadReporter, omSdkAdapter, eventTracker, mireVel, adLoadConfig)
                val adapterTimerStop = System.currentTimeMillis()
                SasLog.shared.log("SASAdAdapterSelectorImpl", "LoadAd for adapter ${ad.adapterClassName} took ${adapterTimerStop - adapterTimerStart} ms")
                // This is a non-local return from the inline forEach, so it ends selectAdapter and
                // leaves the remaining ads untried.
                return AdapterSelection(adapter, ad, baseAd)
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a CancellationException, so this catch must come
                // before the one below. A timeout does not try further ads.
                SasLog.shared.log("SASAdAdapterSelectorImpl", e.toString())
                loadReporter.logTimeout(e)
                ad.vastErrorPixels?.let {
                    vastErrorReporter.reportVastError(
                        VastErrorCode.VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT,
                        it,
                        ad.rawVideoVastContent ?: ""
                    )
                }

                SasLog.shared.log("SASAdAdapterSelectorImpl", "Timeout hit while loading ad whose insertion id is ${ad.insertionId}")
                val message = StringBuilder(
                    "Timeout hit while loading ad whose insertion id is ${ad.insertionId}"
                )
                // With two earlier failures, the message gets one "- insertion id" line for each
                // of them.
                if (exceptionList.isNotEmpty()) {
                    message.append("\nPreviously encountered error per ad:\n")
                    exceptionList.forEach {
                        message.append("- insertion id ${it.first ?: "unknown"}: ${it.second}\n")
                    }
                }
                throw AdTimeoutException(message.toString())
            } catch (@Suppress("UNUSED_PARAMETER") cnfe: ClassNotFoundException) {
                handleLoadError(
                    exceptionList,
                    loadReporter,
                    vastErrorReporter,
                    ad,
                    AdRenderException(
                        "The ad whose insertion id is ${ad.insertionId} wants to use the adapter class '${ad.adapterClassName}', " +
                        "but this class can not be found. Please be sure your SDK is up-to-date."
                    )
                )
            } catch (e: CancellationException) {
                // Other cancellations are rethrown, so the catch-all below cannot swallow
                // coroutine cancellation.
                throw e
            } catch (e: Exception) {
                handleLoadError(exceptionList, loadReporter, vastErrorReporter, ad, e)
            }
        }

        // Reached only when every ad failed or the list was empty. An empty list gives the header
        // line with no details.
        val message = StringBuilder(
            "No valid adapter could be found to successfully load and render an ad"
        )
        if (exceptionList.isNotEmpty()) {
            message.append("\nDetailed error per ad:\n")
            exceptionList.forEach {
                message.append("- insertion id ${it.first ?: "unknown"}: ${it.second}\n")
            }
        }
        throw AdPlaybackException(message.toString())
    }

    private fun handleLoadError(
        exceptionList: MutableList<Pair<String?, Exception>>,
        loadReporter: AdLoadReporter,
        vastErrorReporter: VastErrorListener,
        ad: Ad2,
        e: Exception
    ) {
        // A null insertion id later prints as "unknown".
        exceptionList.add(ad.insertionId to e)
        SasLog.shared.log("SASAdAdapterSelectorImpl", e.toString())
        // AdCompanionException is not logged to the reporter, but it is still recorded and its
        // pixels are still fired.
        when (e) {
            is AdClickException -> loadReporter.logClickError(e)
            is AdCompanionException -> { }
            else -> loadReporter.logLoadError(e)
        }
        // General VAST error pixels are fired only when the ad has them, and missing raw VAST
        // content is sent as an empty string.
        ad.vastErrorPixels?.let {
            vastErrorReporter.reportVastError(
                VastErrorCode.VAST_LINEAR_ERROR_GENERAL,
                it,
                ad.rawVideoVastContent ?: ""
            )
        }
    }
}
