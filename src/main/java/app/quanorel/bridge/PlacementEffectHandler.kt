/*
 * Handles a bridge request that sets an ad placement effect. The four size strings are checked
 * first, then sizes larger than the placement bounds are rejected. The effect is applied, and then
 * sticky, understitial or default layout work runs. The last viewport size and last effect persist
 * across calls, so size-change trackers fire only when the viewport actually changes and repeated
 * requests get a warning instead. Outcomes go back to the web view as success, warning or error
 * events. `resetAdPosition` moves the ad web view back to y 0 while the bridge is alive.
 */
package app.quanorel.bridge

import android.util.Log
import app.ad.manager.VisxAdController
import app.layout.RefreshHelper
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import app.scroll.ManualUnderstitialHandler
import app.scroll.ScrollNudger
import app.scroll.StickyHandler
import app.scroll.UnderstitialUpdateTask
import java.util.Timer
import org.json.JSONObject
import util.parseInt

class PlacementEffectHandler {
    /**
     * These start at -1, so the first call with non-negative sizes counts as a size change and
     * notifies both trackers.
     */
    var lastViewportWidth = -1
    var lastViewportHeight = -1
    /**
     * This is updated only on calls whose viewport size matches the previous one, not on calls
     * that change size.
     */
    var lastEffect = "none"
    fun setPlacementEffect(
        manager: VisxAdController,
        effect: String,
        webViewWidth: String,
        webViewHeight: String,
        viewportWidth: String,
        viewportHeight: String
    ) {
        ScrollNudger.checkManager(manager)
        // This runs before any validation, so the script sees the effect even when the sizes are
        // later rejected; `JSONObject.quote` escapes quotes and backslashes into a valid JS string
        // literal.
        manager.webView?.runJs("mraid.initPlacementEffect(" + JSONObject.quote(effect) + ");")
        // Each value must be a whole-string integer with an optional minus sign, so "-12" and
        // "007" pass while "", "1.5" and " 3" fall to the error branch below.
        if (webViewWidth.isNotEmpty() && webViewWidth.matches(regex = Regex("-?[0-9]\\d*|0")) && webViewHeight.isNotEmpty() && webViewHeight.matches(
                regex = Regex("-?[0-9]\\d*|0")
            ) && viewportWidth.isNotEmpty() && viewportWidth.matches(
                regex = Regex("-?[0-9]\\d*|0")
            ) && viewportHeight.isNotEmpty() && viewportHeight.matches(
                regex = Regex("-?[0-9]\\d*|0")
            )
        ) {
            // The manager's size is overwritten here, before the bounds check, so it keeps these
            // values even if the request is rejected.
            manager.heightPx = viewportHeight.parseInt()
            manager.widthPx = viewportWidth.parseInt()
            // The local height comes from the viewport and the local width from the web view;
            // `webViewHeight` is only validated, never used.
            val heightPx = viewportHeight.parseInt()
            val widthPx = webViewWidth.parseInt()
            // Rejection needs both dimensions over bounds: with a 300x250 placement, a 320x300
            // viewport fails (300>250 and 320>300), but 320x200 passes because no height exceeds
            // 250.
            if ((manager.heightPx > manager.jsBridge.placementHeight || heightPx > manager.jsBridge.placementHeight) && (manager.widthPx > manager.jsBridge.placementWidth || widthPx > manager.jsBridge.placementWidth)) {
                Logger2.logEntry(LogTarget.REMOTE_LOGGING, "VisxBridgeHandler", "VisxMaxSizeViolation", LogLevel.NOTICE, "visxSetPlacementEffect", manager)
                // This returns without firing any event to the web view.
                return
            }
            manager.applyEffect(effect)
            when (effect) {
                "sticky" -> {
                    // The sticky handler is created once and reused on later calls.
                    if (manager.stickyHandler == null) manager.stickyHandler = StickyHandler(manager)
                    val stickyHandler = manager.stickyHandler
                    if (stickyHandler != null) {
                        if (stickyHandler.manager.isStickyMode) {
                            stickyHandler.properties.position = "bottom"
                        }
                        val stickyManager = stickyHandler.manager
                        // This runs only when sticky is enabled or active and not yet applied, so
                        // repeat calls while already sticky do nothing; the tracker and
                        // `prepareSticky` run even if the views checked below are missing.
                        if ((stickyManager.isStickyMode || stickyManager.isStickyEnabled) && !stickyManager.isSticky) {
                            stickyManager.actionTracker.stickyAdOpened(stickyHandler.manager)
                            stickyHandler.manager.prepareSticky()
                            if (stickyHandler.adView != null && stickyHandler.webAdView != null && stickyHandler.containerWrapper != null) {
                                stickyHandler.manager.addBrandMarkup("")
                                stickyHandler.manager.showAdLabel("")
                                stickyHandler.applyStickyEffect()
                            } else {
                                stickyHandler.logError("Some or all parameters for initializing Inline to Sticky are null", "initInlineToSticky")
                            }
                        }
                    }
                }
                "understitial", "understitial-mini", "understitialMini" -> {
                    // Understitial width comes from the web view and height from the viewport,
                    // replacing the values set before the bounds check.
                    manager.widthPx = webViewWidth.parseInt()
                    manager.heightPx = heightPx
                    RefreshHelper.refreshAd(manager, shouldInvalidate = true, shouldResetScrollTracker = false)
                    // With both anchor view and container the automatic effect runs; with only a
                    // container the manual path runs; with neither only a log entry is made, and
                    // success is still fired below.
                    if (manager.viewElement != null && manager.adContainer != null) {
                        manager.applyUnderstitialEffect()
                    } else if (manager.adContainer != null) {
                        Log.v("VisxAdSDKManager", "setUniversalAd() -> anchorView is null, initializing Manual Understitial Effect")
                        // This checks the manager's stored `placementEffect`, not the `effect`
                        // argument, and only the exact value "understitial-mini" starts the manual
                        // timer.
                        if (manager.placementEffect == "understitial-mini") {
                            if (manager.manualUnderstitialHandler == null) {
                                manager.manualUnderstitialHandler = ManualUnderstitialHandler()
                            }
                            val understitialHandler = manager.manualUnderstitialHandler
                            if (understitialHandler != null) {
                                ManualUnderstitialHandler.initViews(manager)
                                if (manager.adContainer != null && manager.webView != null) {
                                    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ManualUnderstitialHandler", "UnderstitialEffectSuccess", LogLevel.DEBUG, "updateView", manager)
                                    // An existing timer is reused, and each call schedules a new
                                    // update task on it.
                                    if (understitialHandler.timer == null) {
                                        understitialHandler.timer = Timer()
                                    }
                                    // A `Timer` that was cancelled throws when scheduled; that
                                    // case fires an error event and returns, skipping size
                                    // tracking and the success event.
                                    try {
                                        // follow the scroll position roughly once per frame
                                        understitialHandler.timer?.scheduleAtFixedRate(UnderstitialUpdateTask(understitialHandler, manager), 0L, 16L)
                                    } catch (e: Exception) {
                                        Logger2.info("Timer exception: " + Log.getStackTraceString(e))
                                        manager.webView?.fireErrorEvent("Understitial effect could not be started", "visxSetPlacementEffect")
                                        return
                                    }
                                } else {
                                    Logger2.logEntry(LogTarget.REMOTE_LOGGING, "ManualUnderstitialHandler", "UnderstitialEffectFailed : VisxAdViewContainer and/or VisxAdView is null", LogLevel.NOTICE, "updateView", manager)
                                }
                            }
                        } else {
                            // The timer is cleared after cancelling so a later "understitial-mini"
                            // call builds a fresh one, since a cancelled `Timer` accepts no tasks.
                            manager.manualUnderstitialHandler?.timer?.cancel()
                            manager.manualUnderstitialHandler?.timer = null
                        }

                    } else {
                        Log.e("VisxAdSDKManager", "setUniversalAd() -> visxAdViewContainer is null")
                    }
                }
                else -> {
                    // The last two assignments win, so the manager ends with the viewport size.
                    manager.widthPx = webViewWidth.parseInt()
                    manager.heightPx = heightPx
                    manager.widthPx = viewportWidth.parseInt()
                    manager.heightPx = viewportHeight.parseInt()
                    // Unlike the understitial path, this refresh skips invalidation but resets the
                    // scroll tracker.
                    RefreshHelper.refreshAd(manager, shouldInvalidate = false, shouldResetScrollTracker = true)
                    resetAdPosition(manager, manager.jsBridge.isAlive)
                }
            }

            val newViewportWidth = viewportWidth.parseInt()
            val newViewportHeight = viewportHeight.parseInt()

            // Example: `lastEffect` "none", call (320x50, "sticky") changes size and leaves
            // `lastEffect` "none"; an identical second call records "sticky" without warning; only
            // a third identical call warns.
            if (newViewportWidth != lastViewportWidth || newViewportHeight != lastViewportHeight) {
                lastViewportWidth = newViewportWidth;
                lastViewportHeight = newViewportHeight;

                manager.actionTracker.onAdSizeChanged(viewportWidth.parseInt(), viewportHeight.parseInt())
                manager.internalTracker.onAdSizeChanged(viewportWidth.parseInt(), viewportHeight.parseInt())
            } else if (effect != lastEffect) {
                lastEffect = effect
            } else {
                manager.webView?.fireWarningEvent("Size and placement effect same as previous", "mraid.visxSetPlacementEffect()")
            }

            // Success is fired for every accepted request except a failed timer start, including
            // when sticky views or the understitial container were missing.
            manager.webView?.fireEvent("success", hashMapOf("action" to "visxSetPlacementEffect"))
        } else {
            // Any empty or non-integer size lands here.
            Log.e("VisxBridgeHandler", "visxSetPlacementEffect Some or all of the parameters have null value")
            manager.webView?.fireErrorEvent("Some parameter data is null", "visxSetPlacementEffect")
        }
    }

    companion object {
        @JvmStatic
        fun resetAdPosition(visxAdManager: VisxAdController?, isActive: Boolean) {
            // Both conditions must hold; otherwise only a warning is logged.
            if (isActive && visxAdManager != null) {
                val visxAdView = visxAdManager.webView
                if (visxAdView != null) {
                    visxAdView.setY(0.0f)
                } else {
                    Log.w("VISX_SDK --->", "Reset Ad Position - visxAdView is NULL")
                }
            } else {
                Log.w("VISX_SDK --->", "JavaScriptBridge is not active OR visxAdManager for mraid.resetAdPosition() is null")
            }
        }
    }
}
