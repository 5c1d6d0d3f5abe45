// Stand-in for the display SDK's missing VAST loader: parses a VAST answer (javax.xml), follows its wrappers through
// their ad tag URLs (macros filled in, at most five wrappers, all within the timeout) and merges each wrapper's
// impressions, trackers, clicks, viewability and verifications into the inline ad it ends in. A wrapper that leads
// nowhere is reported with its IAB error code to the error URLs of the wrappers met so far and to the remote logger.
package vastparser

import adverification.AdVerification
import adverification.AdVerificationGroup
import adverification.VerificationResource
import android.util.Log
import app.SkipOffsetParser
import app.VerificationStatus
import java.io.IOException
import java.io.InterruptedIOException
import java.io.StringReader
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.Request
import org.w3c.dom.Element
import org.xml.sax.InputSource
import reporting.AdLoadReporter
import sdk.display.HttpClientFactory
import vast.VastErrorCode
import vast.VastErrorReporter
import vast.VastMacros

class LoaderDelegate private constructor(
    private val vastMarkup: String,
    private val debugMode: Boolean,
    private val remoteLoggerManager: AdLoadReporter,
    private val requestParametersProvider: () -> Map<String, String>,
) : AdContainer {

    class Builder(private val vastMarkup: String) {
        private var debugMode = false
        private var remoteLoggerManager = AdLoadReporter()
        private var requestParametersProvider: () -> Map<String, String> = { emptyMap() }

        fun setDebugMode(debugMode: Boolean) = apply { this.debugMode = debugMode }
        fun setRemoteLoggerManager(remoteLoggerManager: AdLoadReporter) = apply { this.remoteLoggerManager = remoteLoggerManager }
        fun setRequestParametersProvider(provider: () -> Map<String, String>) = apply { requestParametersProvider = provider }
        fun build(): AdContainer = LoaderDelegate(vastMarkup, debugMode, remoteLoggerManager, requestParametersProvider)
    }

    override fun loadVastAd(timeout: Long): VastAdInline? {
        val deadline = System.currentTimeMillis() + timeout
        val errorReporter = VastErrorReporter(remoteLoggerManager)
        val wrappers = ArrayList<Element>()
        var markup = vastMarkup
        while (true) {
            if (debugMode) Log.d(TAG, markup)
            val errorUrls = wrappers.flatMap { it.texts("Error") }
            val ad = try {
                if (markup.isBlank()) null
                else DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(markup)))
                    .documentElement.all("Ad").firstOrNull()
            } catch (e: Exception) {
                errorReporter.reportVastError(VastErrorCode.VAST_XML_PARSING_ERROR, errorUrls, markup)
                throw IOException("VAST is no valid XML: ${e.message}")
            }
            if (ad == null) {
                if (wrappers.isNotEmpty()) errorReporter.reportVastError(VastErrorCode.VAST_WRAPPER_NO_VAST_RESPONSE, errorUrls, markup)
                return null
            }
            val wrapper = ad.all("Wrapper").firstOrNull() ?: return ad.all("InLine").firstOrNull()?.let { merge(it, wrappers) }
            wrappers.add(wrapper)
            val code = if (wrappers.size > MAX_WRAPPERS) VastErrorCode.VAST_WRAPPER_LIMIT_REACHED else try {
                val url = VastMacros.replace(wrapper.texts("VASTAdTagURI").first(), requestParametersProvider())
                val client = HttpClientFactory.buildClient().newBuilder()
                    .callTimeout(maxOf(1L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS).build()
                markup = client.newCall(Request.Builder().url(url).build()).execute().use {
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
                    it.body?.string() ?: ""
                }
                continue
            } catch (e: InterruptedIOException) {
                VastErrorCode.VAST_WRAPPER_TIMEOUT
            } catch (e: Exception) {
                VastErrorCode.VAST_WRAPPER_ERROR_GENERAL
            }
            errorReporter.reportVastError(code, wrappers.flatMap { it.texts("Error") }, markup)
            throw IOException("VAST wrapper not followed: ${code.message}")
        }
    }

    private fun merge(inline: Element, wrappers: List<Element>): VastAdInline {
        val ads = wrappers + inline
        val wrapperLinears = wrappers.flatMap { it.all("Linear") }
        return VastAdInline(
            linearCreatives = inline.all("Linear").map { linear ->
                val media = linear.all("MediaFile").firstOrNull { it.textContent.isNotBlank() }
                VastCreative(
                    skipOffset = linear.getAttribute("skipoffset").ifEmpty { null },
                    duration = linear.texts("Duration").firstOrNull()?.let { SkipOffsetParser.parseDuration(it) }?.takeIf { it >= 0 },
                    mediaFile = media?.let {
                        VastMediaFile(it.textContent.trim(), it.getAttribute("width").toIntOrNull() ?: 0, it.getAttribute("height").toIntOrNull() ?: 0)
                    },
                    clickThroughUrl = linear.texts("ClickThrough").firstOrNull(),
                    clickTrackingUrls = (wrapperLinears + linear).flatMap { it.texts("ClickTracking") },
                    trackingEventList = (wrapperLinears + linear).flatMap { it.tracking() },
                )
            },
            impressionUrls = ads.flatMap { it.texts("Impression") },
            customClicks = ads.flatMap { it.texts("CustomClick") },
            viewabilityEvents = ads.flatMap { it.all("ViewableImpression") }.flatMap { viewable ->
                viewable.all("*").map { VastTrackingEvent(it.tagName, it.textContent.trim()) }
            },
            adVerification = ads.flatMap { it.all("Verification") }.map { verification ->
                AdVerificationGroup(
                    verification.getAttribute("vendor").ifEmpty { null },
                    verification.texts("VerificationParameters").firstOrNull(),
                    verification.texts("JavaScriptResource").map { VerificationResource(VerificationResource.ResourceType.JAVASCRIPT, it) },
                    verification.tracking().map {
                        val status = if (it.eventName == "verificationNotExecuted") VerificationStatus.VERIFICATION_NOT_EXECUTED.toString() else it.eventName
                        AdVerification(status, it.eventUrl)
                    },
                )
            },
        )
    }

    private fun Element.all(tag: String): List<Element> =
        getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.texts(tag: String) = all(tag).map { it.textContent.trim() }.filter { it.isNotEmpty() }

    private fun Element.tracking() = all("Tracking").map { VastTrackingEvent(it.getAttribute("event"), it.textContent.trim()) }

    private companion object {
        const val TAG = "VastLoader"
        const val MAX_WRAPPERS = 5
    }
}
