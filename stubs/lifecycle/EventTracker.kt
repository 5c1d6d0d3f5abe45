// Stand-in for the display SDK's missing ad lifecycle controller: it watches how much of the ad view shows and tells the
// renderer, fires the ad's tracking URLs for each event, opens the click URL, expands and closes the ad, and tells the
// app each step through onAdEvent and its listeners (clicks, the close, the ad's sound starting and stopping); a video
// tracker, when given (the ad's own VAST trackers, handed on with the loaded ad), is told each event with its position,
// and the impression, too.
package lifecycle

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import app.AdState
import app.AppContextHolder
import app.VideoEvent
import app.ad2.Ad2
import app.video.NativeVideoAdRenderer
import app.video.ViewTracker
import eventtracking.EventFactory
import eventtracking.TrackingEvent
import sdk.display.BrowserLauncher
import tracking.SasVastEventTracker
import tracking.VideoEventTracker
import viewability.ViewabilityStatus
import w0.VideoCloseController

open class EventTracker(
    var clickUrl: String? = null,
    private val onAdEvent: (String) -> Unit = {},
) {
    interface Listener {
        fun onAdExpanded() {}
        fun onAdCollapsed() {}
        fun onExpandFailed(e: Exception) {}
        fun setMuted(isMuted: Boolean, trackEvent: Boolean) {}
        fun onClicked() {}
        fun onClosed() {}
        fun onAudioStart() {}
        fun onAudioStop() {}
    }

    // The renderer's viewability functions and the facades' listeners
    val listeners = mutableListOf<Any>()
    val closeListeners = mutableListOf<VideoCloseController.Listener>()

    private val handler = Handler(Looper.getMainLooper())
    private var videoEventTracker: VideoEventTracker? = null
    private var renderer: ViewTracker? = null
    private var adView: View? = null
    private var expanded = false

    // Hands itself to the renderer, then checks every 250 ms how much of the ad view shows
    fun start(renderer: ViewTracker, adView: View) {
        this.renderer = renderer
        this.adView = adView
        renderer.onAdLifecycleConfigured(this)
        handler.post(object : Runnable {
            override fun run() {
                val view = this@EventTracker.adView ?: return
                val rect = Rect()
                val shown = view.isShown && view.getGlobalVisibleRect(rect)
                val area = view.width.toDouble() * view.height
                val status = ViewabilityStatus(shown, if (shown && area > 0) rect.width() * rect.height() / area else 0.0, rect)
                listeners.filterIsInstance<NativeVideoAdRenderer.ViewabilityFunction>().forEach { it.onStatusChanged(status) }
                handler.postDelayed(this, 250)
            }
        })
    }

    fun onEvent(event: VideoEvent, position: Long) {
        onAdEvent("$event at $position ms")
        videoEventTracker?.trackVideoEvent(event, position)
    }

    fun report(state: AdState, data: Any?) = onAdEvent("$state")

    // The loaded ad's own trackers: its VAST tracking events and impressions, their macros filled in for its page
    fun setAdTrackers(ad: Ad2, pageId: Long) {
        videoEventTracker = SasVastEventTracker(EventFactory(ad.videoTrackingEvents.orEmpty().filterIsInstance<TrackingEvent>()),
            pageId.toString(), impressionUrls = ad.videoEvents.orEmpty())
    }

    // Opens the ad's click URL; false when it has none
    fun performClick(): Boolean {
        val url = clickUrl ?: return false
        onAdEvent("clicked")
        listeners.filterIsInstance<Listener>().forEach { it.onClicked() }
        val context = adView?.context ?: AppContextHolder.getContext() ?: return false
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    fun expandAdView(animated: Boolean) {
        expanded = true
        onAdEvent("expanded")
        (renderer as? Listener)?.onAdExpanded()
    }

    // An expanded ad collapses; a collapsed one closes
    fun closeAdView(animated: Boolean) {
        if (expanded) {
            expanded = false
            onAdEvent("collapsed")
            (renderer as? Listener)?.onAdCollapsed()
        } else {
            unloadAd(null)
        }
    }

    fun close(released: Boolean) = onAdEvent(if (released) "released" else "stopped")

    fun unloadAd(reason: Any?) {
        adView ?: return
        handler.removeCallbacksAndMessages(null)
        adView = null
        onAdEvent("closed" + (reason?.let { " ($it)" } ?: ""))
        renderer?.onDestroy()
        listeners.filterIsInstance<Listener>().forEach { it.onClosed() }
    }

    // A facade's side: the view it tracks, its orientation, the impression, and clicks told to its ad view
    private var adViewEvents: AdViewEvents? = null

    fun setAdViewEventsListener(listener: AdViewEvents) {
        adViewEvents = listener
    }

    open fun trackView(view: View) = onAdEvent("tracking ${view.javaClass.simpleName}")
    fun onViewAttached() = onAdEvent("view attached")
    open fun stopTracking(released: Boolean) = onAdEvent("tracking stopped")
    fun onOrientationChanged(orientation: Int) = onAdEvent("orientation $orientation")
    fun onImpression() {
        onAdEvent("impression")
        videoEventTracker?.trackImpression()
    }

    // Opens the clicked URL, if any, and tells the ad view
    fun handleClick(url: String?) {
        onAdEvent("clicked ${url ?: ""}")
        url?.let { BrowserLauncher(AppContextHolder.getContext()).open(it) }
        adViewEvents?.onAdClicked()
    }

    fun onPlaybackStarted() = onAdEvent("playing")
    fun onSoundStarted() {
        onAdEvent("sound on")
        listeners.filterIsInstance<Listener>().forEach { it.onAudioStart() }
    }

    fun onDismissed() {
        onAdEvent("sound off")
        listeners.filterIsInstance<Listener>().forEach { it.onAudioStop() }
    }
}

