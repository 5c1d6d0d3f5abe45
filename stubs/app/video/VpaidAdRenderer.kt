// Stand-in for the display SDK's missing VPAID renderer: loads a page that runs the ad's VPAID script (the IAB VPAID 2.0
// JavaScript interface) in a web view (CreateViewSuspendLambda), passes the creative's events from the page's bridge
// (`vpaidBridge.onEvent(name, data)`) on to the ad's tracker (VpaidEventSuspendLambda), and drives the creative back:
// start, pause, resume, volume.
package app.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.AppContextHolder
import app.VideoEvent
import app.ad2.VpaidAd
import app.mraid2.AdPresenter
import feedback.AdEventTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.EventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter
import vast.VastErrorReporter
import viewability.ViewabilityStatus

class VpaidAdRenderer(
    private val vpaidAd: VpaidAd,
    private val remoteLoggerManager: AdLoadReporter,
    private val lorviTorManager: OmSdkAdapter,
    private val adEventTracker: AdEventTracker?,
    private val configuration: SASAdRendererConfiguration,
) : AdRenderer {
    private val scope = CoroutineScope(Dispatchers.Main)
    internal lateinit var presenter: AdPresenter
    private var tracker: EventTracker? = null
    private var position = 0L
    private var duration = -1L
    private var playing = false

    override val isVideo: Boolean = true

    inner class Bridge {
        @JavascriptInterface
        fun onEvent(name: String?, data: String?) {
            scope.launch { VpaidEventSuspendLambda(name, this@VpaidAdRenderer, data ?: "")() }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    override suspend fun render(context: Context): View {
        presenter = CreateViewSuspendLambda()(context, ViewabilityStatusChangedReference(this))
        val layout = withContext(Dispatchers.Main) {
            (presenter.webView as WebView).addJavascriptInterface(Bridge(), "vpaidBridge")
            KeyAwareRelativeLayout(context, this@VpaidAdRenderer).apply {
                addView(presenter.webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        presenter.loadHtml(presenter.baseUrl, page())
        withContext(Dispatchers.Main) {
            lorviTorManager.startSession(presenter.webView, vpaidAd.adVerifications, true, false, remoteLoggerManager)
        }
        return layout
    }

    // The host page: the creative's script, then initAd with every event subscribed to the bridge
    private fun page(): String {
        val events = listOf("AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdVideoFirstQuartile", "AdVideoMidpoint",
            "AdVideoThirdQuartile", "AdVideoComplete", "AdPaused", "AdPlaying", "AdSkipped", "AdClickThru", "AdError",
            "AdDurationChange", "AdVolumeChange").joinToString(",") { "'$it'" }
        val parameters = org.json.JSONObject.quote(vpaidAd.adParameters ?: "")
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"/>" +
            "<script src=\"${vpaidAd.vpaidUrl}\"></script></head><body style=\"margin:0;background:#000\">" +
            "<div id=\"slot\"></div><video id=\"video\" style=\"width:100%;height:100%\" playsinline></video><script>" +
            "var ad = getVPAIDAd();[$events].forEach(function(e){ad.subscribe(function(d){" +
            "vpaidBridge.onEvent(e, d === undefined ? (e == 'AdDurationChange' ? String(ad.getAdDuration()) : '') : String(d));}, e);});" +
            "setInterval(function(){vpaidBridge.onEvent('sasCurrentTime', String(ad.getAdDuration() - ad.getAdRemainingTime()));}, 250);" +
            "ad.initAd(window.innerWidth, window.innerHeight, 'normal', -1, {AdParameters: $parameters}," +
            "{slot: document.getElementById('slot'), videoSlot: document.getElementById('video'), videoSlotCanAutoPlay: true});" +
            "</script></body></html>"
    }

    private fun script(js: String) {
        scope.launch { presenter.evaluateJavascript(js) }
    }

    private fun event(event: VideoEvent) {
        tracker?.onEvent(event, position)
        val session = lorviTorManager.getSession(presenter.webView)
        when (event) {
            VideoEvent.FIRST_QUARTILE -> session?.onFirstQuartile()
            VideoEvent.MIDPOINT -> session?.onMidpoint()
            VideoEvent.THIRD_QUARTILE -> session?.onThirdQuartile()
            VideoEvent.COMPLETE -> session?.onVideoComplete()
            else -> Unit
        }
    }

    fun adData(): VpaidAd = vpaidAd

    fun onAdLoaded() {
        tracker?.let { scope.launch { NotifyAdLoadedSuspendLambda(it, this@VpaidAdRenderer)() } }
        script("ad.startAd();")
    }

    fun onAdImpression() {
        lorviTorManager.getSession(presenter.webView)?.onImpression()
    }

    fun onAdVideoStart() {
        playing = true
        event(VideoEvent.START)
        lorviTorManager.getSession(presenter.webView)?.startVideo(duration / 1000f, 0f)
    }

    fun onAdVideoFirstQuartile() = event(VideoEvent.FIRST_QUARTILE)
    fun onAdVideoMidpoint() = event(VideoEvent.MIDPOINT)
    fun onAdVideoThirdQuartile() = event(VideoEvent.THIRD_QUARTILE)

    fun onAdVideoComplete() {
        playing = false
        event(VideoEvent.COMPLETE)
    }

    fun onAdPaused() {
        playing = false
        event(VideoEvent.PAUSE)
    }

    fun onAdPlaying() {
        if (!playing) event(VideoEvent.RESUME)
        playing = true
    }

    fun onAdSkipped() {
        event(VideoEvent.SKIP)
        tracker?.unloadAd("skipped")
    }

    // A click opens the creative's URL, or the ad's own click-through URL
    fun onAdClickThru(url: String?) {
        val target = url ?: vpaidAd.clickThroughUrl
        if (target != null && tracker?.performClick() == true) event(VideoEvent.CLICK)
    }

    fun onAdError(message: String) {
        VastErrorReporter(remoteLoggerManager).onError(Exception("VPAID error: $message"))
        @Suppress("UNCHECKED_CAST")
        (vpaidAd.vastErrorPixelUrls as? List<String>)?.let {
            AppContextHolder.fireErrorPixels(it, 405, network.OmSdkHelperFactory.getInstance(null))
        }
    }

    fun onAdDurationChange(data: String) {
        data.toDoubleOrNull()?.let { duration = (it * 1000).toLong() }
    }

    fun onSasCurrentTime(data: String) {
        data.toDoubleOrNull()?.let { position = (it * 1000).toLong() }
    }

    fun onAdVolumeChange(data: String) {
        event(if (data.toDoubleOrNull() == 0.0) VideoEvent.MUTE else VideoEvent.UNMUTE)
    }

    fun setMuted(muted: Boolean) = script("ad.setAdVolume(${if (muted) 0 else 1});")

    // Plays while at least half of the ad shows
    fun onViewabilityStatusChanged(status: ViewabilityStatus) {
        if (status.isVisible && status.percentage >= 0.5) { if (!playing) script("ad.resumeAd();") } else if (playing) script("ad.pauseAd();")
    }

    fun onBackPressed(): Boolean {
        tracker?.closeAdView(true)
        return true
    }

    override fun onAdLifecycleConfigured(adLifecycleController: EventTracker) {
        tracker = adLifecycleController
        adLifecycleController.listeners.add(object : NativeVideoAdRenderer.ViewabilityFunction {
            override fun onStatusChanged(status: ViewabilityStatus) = onViewabilityStatusChanged(status)
        })
    }

    override fun onDestroy() {
        script("ad.stopAd();")
        lorviTorManager.getSession(presenter.webView)?.finishSession()
        scope.launch { DestroyWebViewSuspendLambda(presenter)() }
    }
}
