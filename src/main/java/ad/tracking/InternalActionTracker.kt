/*
 * Sits between the ad request pipeline and the publisher's tracker in manager.actionTracker. It
 * turns raw ad server responses into rendering work or loading failures, forwards some lifecycle
 * callbacks outward and writes debug log entries for most of them. handleAdResponse picks a path
 * by body and content type: it stores markup, builds an AdValidator or calls setupAdView.
 * onAdLoadingFailed runs the retry cycle, decrementing manager.sdkReadyState and scheduling a
 * RefreshRunnable one second later until no tries remain or the error is custom.
 * onAdLoadingFinished pushes size and effect data into the MRAID WebView, schedules the expiration
 * runnable and records environment data.
 */
package ad.tracking

import android.util.Log
import app.ad.manager.VisxAdController
import app.appset.MessageBuilder
import app.layout.LayoutParamsHelper
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.scroll.ScrollNudger
import ads.response.AdResponseParser
import ads.response.AdValidator
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import org.json.JSONException
import org.json.JSONObject
import util.EnvironmentInfo
import util.ExpirationTimeout
import util.NumberParser
import visx.api.RefreshRunnable

/**
 * onAdRequestStarted and onAdLoadingFailed forward this controller rather than the VisxAdManager
 * argument they received, while onAdLoadingStarted and onAdLoadingFinished pass that argument
 * through unchanged.
 */
class InternalActionTracker(@JvmField val manager: VisxAdController) : ActionTracker {
    /**
     * Set to true by onAdSizeChanged once a size arrives with both sides positive; nothing in this
     * class sets it back to false.
     */
    @JvmField
    var adSizeKnown = false

    /**
     * Last non-empty effect forwarded by onEffectChange, used to drop repeats; it starts empty, so
     * the first non-empty effect is always forwarded.
     */
    @JvmField
    var lastEffect: String = ""

    /**
     * Writes a DEBUG entry to console and remote logging under the fixed tag
     * "InternalActionTrackerImpl", passing the controller along with the message and method name.
     */
    fun logEvent(message: String?, methodName: String?) {
        Logger2.logEntry(
            LogTarget.CONSOLE_REMOTE_LOGGING,
            "InternalActionTrackerImpl",
            message,
            LogLevel.DEBUG,
            methodName,
            manager
        )
    }

    /**
     * Branches are tried in order: null body, empty body, then content type. The null check must
     * come first so the isEmpty() call after it can use the smart-cast non-null body. A null body
     * reports code 102 and an empty one 202, both as non-custom errors, so onAdLoadingFailed may
     * schedule a retry.
     */
    fun handleAdResponse(
        adResponseBody: String?,
        contentType: String,
    ) {
        when {
            adResponseBody == null -> {
                val errorCode = 102
                val message = "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: Ad server response null"
                onAdLoadingFailed(manager, message, errorCode, false)
                Logger2.logEntry(
                    LogTarget.CONSOLE,
                    "InternalActionTrackerImpl",
                    message,
                    LogLevel.INFO,
                    "onAdResponseReceived",
                    manager
                )
            }

            adResponseBody.isEmpty() -> {
                val noAdCode = 202
                val noAdMessage = "VIS.X: There is no ad to show."
                onAdLoadingFailed(manager, noAdMessage, noAdCode, false)
                Logger2.logEntry(
                    LogTarget.CONSOLE,
                    "InternalActionTrackerImpl",
                    noAdMessage,
                    LogLevel.DEBUG,
                    "onAdResponseReceived",
                    manager
                )
            }

            // The content type is compared by exact string equality, so a value that carries
            // parameters, such as a charset suffix, falls through to the else branch.
            contentType == "application/json" -> {
                try {
                    val adResponse = AdResponseParser.parse(adResponseBody)
                    val ads = adResponse.ads
                    // A null or empty ad list leaves the previous container and bridge state
                    // untouched. A JSONException is printed and reported as a loading failure.
                    if (ads != null && ads.isNotEmpty()) {
                        // Clear previous ad container state
                        manager.adContainer?.removeAllViews()
                        // The bridge's exit alert data is cleared together with the container
                        // views, before the new AdValidator is built from the parsed response.
                        manager.jsBridge.clearExitAlertData()

                        val tracker = manager.internalTracker
                        val actionTracker = manager.actionTracker
                        // The AdValidator receives the parsed response plus both trackers and is
                        // stored as manager.interstitialView; this branch never calls setupAdView
                        // itself.
                        manager.interstitialView = AdValidator(adResponse, manager, tracker, actionTracker)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    onAdLoadingFailed(manager, "VIS.X: Ad response has failed due to an exception. See stack trace for additional information.", 200, false)
                }
            }

            contentType == "text/html" -> {
                // With header bidding on, the markup is only stored and the response reported; no
                // view is set up here, unlike in the standard path below.
                if (manager.headerBiddingEnabled) {
                    // Header Bidding path
                    manager.markupHtml = adResponseBody
                    // The price is always NaN and the currency is fixed at "EUR", because this
                    // method reads no price from an HTML response.
                    manager.actionTracker.onAdResponseReceived(manager, Double.NaN, "EUR")
                    // The price placeholder interpolates a null String, so the logged text reads
                    // "price: null currency: ".
                    logEvent("AdResponseReceived VIS.X SDK HeaderBidding enabled with price: ${null as String?} currency: ", "onAdResponseReceived")
                } else {
                    // Standard path
                    manager.actionTracker.onAdResponseReceived(manager, Double.NaN, "EUR")
                    logEvent("AdResponseReceived", "onAdResponseReceived")

                    manager.markupHtml = adResponseBody

                    // Without a known WebView size, the markup is stored but no view is set up in
                    // this call.
                    if (manager.webViewSize != null) {
                        // Both Error and Exception are caught, logged and reported to
                        // onAdLoadingFailed.
                        try {
                            manager.setupAdView()
                        } catch (error: Error) {
                            val stackTrace = Log.getStackTraceString(error)
                            Logger2.logEntry(
                                LogTarget.CONSOLE_REMOTE_LOGGING,
                                "InternalActionTrackerImpl",
                                MessageBuilder.newTaggedBuilder("InternalActionTrackerImpl", "TAG", "AdViewFailedWithException : ").append(stackTrace).toString(),
                                LogLevel.WARNING,
                                "initRenderAd",
                                manager
                            )
                            // Reported as non-custom code 200, so while tries remain,
                            // onAdLoadingFailed schedules another attempt.
                            onAdLoadingFailed(manager, "VIS.X: Ad response has failed due to an exception. See stack trace for additional information.", 200, false)
                        } catch (e: Exception) {
                            val stackTrace = Log.getStackTraceString(e)
                            Logger2.logEntry(
                                LogTarget.CONSOLE_REMOTE_LOGGING,
                                "InternalActionTrackerImpl",
                                MessageBuilder.newTaggedBuilder("InternalActionTrackerImpl", "TAG", "AdViewFailedWithException : ").append(stackTrace).toString(),
                                LogLevel.WARNING,
                                "initRenderAd",
                                manager
                            )
                            onAdLoadingFailed(manager, "VIS.X: Ad response has failed due to an exception. See stack trace for additional information.", 200, false)
                        }
                    }
                }
            }

            else -> {
                val errorCode = 200
                val message = "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. VIS.X SDK Content type of the response not recognized"
                // The only failure in this method reported with isCustomError true, so
                // onAdLoadingFailed forwards it without scheduling a retry. Example: the content
                // type "text/plain" lands here.
                onAdLoadingFailed(manager, message, errorCode, true)
            }
        }
    }

    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
        manager.actionTracker.onAdRequestStarted(manager)
        logEvent("AdRequestStarted", "onAdRequestStarted()")
    }

    /**
     * Only logs; handleAdResponse calls manager.actionTracker.onAdResponseReceived itself, so this
     * override does not forward to the publisher's tracker.
     */
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
        logEvent("Header Bidding - AdResponseReceived", "onAdResponseReceived")
    }

    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
        // Forwards the received visxAdManager unchanged and writes no log entry.
        manager.actionTracker.onAdLoadingStarted(visxAdManager)
    }

    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
        // Called first; its return value is not used here, and the placementWidth and
        // placementHeight stored as maxSize further down are read from the same bridge afterwards.
        manager.jsBridge.getMaxSize()

        // Initialize JS bridge placement info
        val placementEffect = manager.placementEffect
        // An empty effect becomes "none", the same default used for mraid.initPlacementEffect
        // below.
        val effectName = if (placementEffect.isEmpty()) "none" else placementEffect

        manager.jsBridge.placementEffectHandler.setPlacementEffect(
            manager, effectName,
            manager.widthPx.toString(), manager.heightPx.toString(),
            manager.widthPx.toString(), manager.heightPx.toString()
        )

        // The publisher's tracker is notified after the bridge is configured but before the
        // WebView receives its dimensions and effect.
        manager.actionTracker.onAdLoadingFinished(visxAdManager, message)

        val container = manager.adContainer
        if (container != null) {
            if (manager.webView != null) {
                val widthPx = manager.widthPx.toString()
                val heightPx = manager.heightPx.toString()
                val containerWidth = container.width.toString()
                val containerHeight = container.height.toString()

                // Both sides must exceed 1 to be reused as the second pair; otherwise the
                // container's measured size is used instead. Example: 320 by 50 gives
                // initPlacementDimensions(320, 50, 320, 50), while 0 by 0 inside a 360 by 640
                // container gives initPlacementDimensions(0, 0, 360, 640).
                if (NumberParser.parse(heightPx) > 1 && NumberParser.parse(widthPx) > 1) {
                    manager.webView!!.runJs(
                        "mraid.initPlacementDimensions(" + widthPx + ", " + heightPx + ", " + widthPx + ", " + heightPx + ");"
                    )
                } else {
                    manager.webView!!.runJs(
                        "mraid.initPlacementDimensions(" + widthPx + ", " + heightPx + ", " + containerWidth + ", " + containerHeight + ");"
                    )
                }
            }
        }

        // Set placement effect if we have both container and webView
        if (manager.adContainer != null && manager.webView != null) {
            val effect = manager.placementEffect
            val effectValue = if (effect.isNotEmpty()) effect else "none"
            // Runs only when both the container and the WebView exist, after the dimension call
            // above.
            manager.webView!!.runJs("mraid.initPlacementEffect('$effectValue');")
        }

        logEvent("AdLoadingFinished", "onAdLoadingFinished()")

        // Expiration delay in seconds: 1800 for interstitials, 900 otherwise
        val delayMillis = if (manager.isInterstitial) "1800".toLong() else "900".toLong()

        // The value is in seconds, so multiplying by 1000 gives 1,800,000 ms (30 minutes) for
        // interstitials and 900,000 ms (15 minutes) otherwise. Nothing is posted when uiHandler is
        // null, and each call posts another runnable without removing an earlier one.
        manager.uiHandler?.postDelayed(ExpirationTimeout.createRunnable(this, manager), delayMillis * 1000)

        // Collect runtime environment properties
        manager.dataStore.put2(EnvironmentInfo.Category.DEVICE, "userAgent", manager.webView?.settings?.userAgentString.orEmpty())
        // If mraidContainer or its parent is null, the nullable toString() stores the text "null"
        // rather than an empty value.
        manager.dataStore.put2(
            EnvironmentInfo.Category.PLACEMENT,
            "publisherAdContainer",
            manager.mraidContainer?.parent?.let { it.javaClass.simpleName }.toString()
        )
        // maxSize is a JSON object built from the bridge's placementWidth and placementHeight,
        // read after getMaxSize() ran at the top of this method.
        manager.dataStore.put2(EnvironmentInfo.Category.CREATIVE, "maxSize", JSONObject().apply {
            put("width", manager.jsBridge.placementWidth)
            put("height", manager.jsBridge.placementHeight)
        })

        manager.viewElement?.let { ScrollNudger.scheduleScroll(it) }

        // An interstitial that is not yet fullscreen is shown fullscreen as the last step, after
        // the expiration runnable and environment data are set up.
        if (manager.isInterstitial && !manager.isFullscreen) {
            manager.showFullscreen()
        }
    }

    override fun onAdSizeChanged(width: Int, height: Int) {
        // A zero or negative side leaves the flag unchanged; the size is logged either way.
        if (height > 0 && width > 0) {
            adSizeKnown = true
        }
        logEvent("SizeChange $width:$height", "onAdSizeChanged")
    }

    override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, isCustomError: Boolean) {
        // This prefixed text is what the publisher's tracker receives and what every log line
        // below appends.
        val errorMessage = " Error message: $message"

        // Cancel a pending retry
        if (manager.pendingRunnable != null) {
            // Removing the earlier RefreshRunnable first keeps at most one retry pending when
            // failures follow each other.
            manager.mainHandler.removeCallbacks(manager.pendingRunnable!!)
        }

        val size = 0
        // The MRAID container is collapsed to 0 by 0 on every failure, whether or not a retry
        // follows.
        LayoutParamsHelper.setLayoutSize(manager.mraidContainer, size, size)

        // Interstitial: mark as failed
        if (manager.isInterstitial) {
            manager.isFailed = true
        }

        // sdkReadyState acts as the count of remaining tries. Example: starting at 3, two
        // non-custom failures leave 2 and then 1, and each schedules a retry; the third brings it
        // to 0 and is reported as final with no retry.
        manager.sdkReadyState--
        if (manager.sdkReadyState <= 0) {
            manager.actionTracker.onAdLoadingFailed(manager, errorMessage, code, isCustomError)
            logEvent("AdLoadingFailed Maximum number of request tries exceeded, aborting. $errorMessage", "onAdLoadingFailed")
        } else if (isCustomError) {
            manager.actionTracker.onAdLoadingFailed(manager, errorMessage, code, true)
            logEvent("AdLoadingFailed Additional info: $errorMessage", "onAdLoadingFailed")
        } else {
            val warningMsg = "Failed to load ad, waiting to start next try in 1 seconds." + errorMessage
            Log.e("VISX-SDK", warningMsg)
            // Kept in pendingRunnable so that the next failure can cancel it before scheduling
            // another.
            manager.pendingRunnable = RefreshRunnable(manager)
            manager.mainHandler.postDelayed(manager.pendingRunnable!!, 1000L)
            // The publisher's tracker hears about every failure, including those that will be
            // retried.
            manager.actionTracker.onAdLoadingFailed(manager, errorMessage, code, false)
            logEvent("AdLoadingFailed Additional info: $errorMessage", "onAdLoadingFailed")
        }
    }

    override fun onAdClicked() {
        logEvent("AdClicked", "onAdClicked")
    }

    override fun onAdClosed() {
        logEvent("AdClosed", "onAdClosed")
        // For interstitials, a close also runs onAdResumeApplication, which here only logs.
        if (manager.isInterstitial) {
            onAdResumeApplication()
        }
    }

    /**
     * The three sticky callbacks do nothing and write no log entry.
     */
    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}

    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}

    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}

    override fun onAdLeftApplication() {
        logEvent("AdLeftApplication", "onAdLeftApplication")
    }

    override fun onAdResumeApplication() {
        logEvent("AdResumeApplication", "onAdResumeApplication")
    }

    override fun onVideoFinished() {
        logEvent("VideoFinished", "onVideoFinished")
    }

    override fun onInterstitialWillBeClosed() {
        logEvent("InterstitialWillBeClosed", "onInterstitialWillBeClosed")
    }

    override fun onInterstitialClosed() {
        logEvent("InterstitialWillBeClosed", "onInterstitialClosed")
    }

    override fun onEffectChange(effect: String) {
        // Empty effects and repeats of lastEffect are dropped. Example: the sequence "a", "a", "",
        // "b" forwards only "a" and "b", and the empty one does not reset lastEffect.
        if (effect.isNotEmpty() && effect != lastEffect) {
            lastEffect = effect
            manager.actionTracker.onEffectChange(effect)
            logEvent("EffectChange: $effect", "onEffectChange")
        }
    }

    override fun onLandingPageOpened(isFullscreen: Boolean) {
        logEvent("LandingPageOpened", "onLandingPageOpened")
    }

    override fun onAdViewable() {
        // Forwarded without a log entry, unlike most callbacks here.
        manager.actionTracker.onAdViewable()
    }

}
