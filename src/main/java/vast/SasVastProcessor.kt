/*
 * Turns a list of ads into ads whose video fields come from VAST markup. For each ad with a VAST
 * URL or raw VAST content, processVastAds gets the markup and loads it through the container
 * factory with the timeout. buildAd then merges the first linear creative into a copy of the ad.
 * Ads with no VAST source pass through unchanged. Ads whose VAST fails to load, or has no media
 * URL, are dropped with a debug log. The factory and the downloader are constructor parameters
 * with defaults, so either can be replaced.
 */
package vast

import ads.request.await
import app.AdvertiserIdProvider
import app.AppContextHolder
import app.SkipOffsetParser
import app.ad2.Ad2
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.Request
import reporting.AdLoadReporter
import sdk.display.HttpClientFactory
import sdk.display.SasLibrary
import sdk.display.SasLibraryInfo
import sdk.display.SasLog
import vastparser.AdContainer
import vastparser.LoaderDelegate
import vastparser.VastAdInline
import vastparser.VastCreative

/**
 * The default factory reads the advertising id each time it builds a container. The request macros
 * use that id together with the library version and the page id.
 */
class SasVastProcessor(
    pageId: String?,
    private val timeout: Long,
    sasLibraryInfo: SasLibraryInfo = SasLibrary.libraryInfo,
    private val vastManagerFactory: (String, AdLoadReporter) -> AdContainer = { vastMarkup, remoteLoggerManager ->
        val advertisingId = AppContextHolder.getContext()?.let { AdvertiserIdProvider.getSharedInstance(it).advertisingId }
        LoaderDelegate.Builder(vastMarkup)
            .setDebugMode(false)
            .setRemoteLoggerManager(remoteLoggerManager)
            .setRequestParametersProvider {
                VastMacros.generateDefaultVastMacrosMap(
                    advertisingId,
                    "Callara",
                    sasLibraryInfo.version,
                    pageId
                )
            }
            .build()
    },
    private val urlDownloaderLambda: suspend (String) -> String = { url ->
        HttpClientFactory.buildClient()
            .newCall(Request.Builder().url(url).build())
            .await()
    }
) : VastProcessor {

    // Output keeps the input order, but it can be shorter than the input because ads that fail are
    // left out rather than passed through.
    override suspend fun processVastAds(
        ads: List<Ad2>,
        remoteLoggerManager: AdLoadReporter
    ): List<Ad2> {
        val processedAds = ArrayList<Ad2>()
        ads.forEach { ad ->
            val vastVideoUrl = ad.vastVideoUrl
            val rawVideoVastContent = ad.rawVideoVastContent

            // An ad passes through unchanged only when both sources are null or blank.
            if (vastVideoUrl.isNullOrBlank() && rawVideoVastContent.isNullOrBlank()) {
                processedAds.add(ad)
            } else {
                // This stays empty if the download throws; it reaches buildAd only on success,
                // where it is stored as originalVpaidUrl.
                var vastMarkup = ""
                var exception: Exception? = null
                val vastAds = try {
                    // Raw content is used first. The cast holds because the outer check guarantees
                    // a non-blank URL whenever the raw content is blank.
                    vastMarkup =
                        if (rawVideoVastContent.isNullOrBlank()) urlDownloaderLambda(vastVideoUrl as String)
                        else rawVideoVastContent

                    vastManagerFactory(vastMarkup, remoteLoggerManager).loadVastAd(timeout)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    exception = e
                    null
                }

                if (vastAds != null) {
                    val processedVastAd = buildAd(ad = ad, vastAdInline = vastAds, usedVastMarkup = vastMarkup)
                    if (processedVastAd != null) {
                        processedAds.add(processedVastAd)
                    } else {
                        SasLog.logDebug(TAG, "Could not find a valid media url in received VAST")
                    }
                } else {
                    // If the loader returned null without throwing, no exception was stored, so
                    // the fixed message is logged.
                    val errorMessage = exception?.message ?: "received VAST contains no ad"
                    SasLog.logDebug(TAG, errorMessage)
                }
            }
        }
        return processedAds
    }

    companion object {

        private const val TAG = "SASVastProcessorImpl"

        // Durations are returned as positive seconds, percentages as negative values
        private fun parseSkipOffset(creative: VastCreative): Int? =
            creative.skipOffset?.let { timeStr ->
                when (SkipOffsetParser.getOffsetType(timeStr)) {
                    SkipOffsetParser.OffsetType.DURATION -> {
                        SkipOffsetParser.parseDuration(timeStr).let { if (it > -1) it else null }
                    }
                    SkipOffsetParser.OffsetType.PERCENTAGE -> {
                        // For example, a parsed percentage of 25 is returned as -25. A parser
                        // result of -1 or below becomes null, and 0 stays 0.
                        SkipOffsetParser.parsePercentage(timeStr).let { if (it > -1) it * -1 else null }
                    }
                    else -> {
                        null
                    }
                }
            }

        /**
         * Returns null if the first linear creative, its media file or its media URL is missing.
         * Otherwise it returns a copy of the ad. VAST lists are appended after the ad's own lists,
         * and VAST scalars fill only fields the ad left null.
         */
        fun buildAd(ad: Ad2, vastAdInline: VastAdInline, usedVastMarkup: String): Ad2? {
            val creative = vastAdInline.linearCreatives.getOrNull(0) ?: return null
            val videoFile = creative.mediaFile ?: return null
            val mediaFileUrl = videoFile.url ?: return null

            // A skip mode of 2 takes the skip offset from the VAST creative
            val skipOffsetSeconds: Int?
            val isSkipOffsetRelative: Int?
            if (ad.videoSkipOffsetRelative == 2) {
                skipOffsetSeconds = parseSkipOffset(creative = creative)
                // With a usable offset, mode 0 is stored with the parsed value, which is negative
                // for a percentage. Without one, mode 1 is stored with a null offset.
                isSkipOffsetRelative = if (skipOffsetSeconds != null) 0 else 1
            } else {
                // For every other mode, the ad's own offset and mode are kept as they are.
                skipOffsetSeconds = ad.videoSkipOffset
                isSkipOffsetRelative = ad.videoSkipOffsetRelative
            }

            return ad.copy(
                videoEvents = (ad.videoEvents ?: listOf()) + vastAdInline.impressionUrls,
                videoClicks = ((ad.videoClicks ?: listOf()) + (creative.clickTrackingUrls ?: listOf())).ifEmpty { null },
                videoClickContinue = ad.videoClickContinue ?: creative.clickThroughUrl,
                videoViewableEvents = (ad.videoViewableEvents ?: listOf()) + vastAdInline.getViewabilityEvents2(),
                videoTrackingEvents = (ad.videoTrackingEvents ?: listOf()) + vastAdInline.getTrackingEvents(),
                videoResizeWidth = ad.videoResizeWidth ?: videoFile.width.toInt(),
                videoResizeHeight = ad.videoResizeHeight ?: videoFile.height.toInt(),
                videoSkipOffset = skipOffsetSeconds,
                videoSkipOffsetRelative = isSkipOffsetRelative,
                videoUrl = mediaFileUrl,
                originalVpaidUrl = usedVastMarkup,
                videoCustomClicks = vastAdInline.customClicks.ifEmpty { null },
                videoImpressions = (ad.videoImpressions ?: listOf()) + vastAdInline.adVerification,
                videoDurationInSeconds = ad.videoDurationInSeconds ?: creative.duration,
            )
        }
    }
}
