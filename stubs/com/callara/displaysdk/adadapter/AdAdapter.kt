// Stand-in for the display SDK's missing ad adapter: the class an ad of the ad call names (its `adapterClassName`) to
// load and show it. It builds the ad's interstitial settings, renders the ad with the renderer the SDK's renderer
// factory picks for it (MRAID, VPAID or native video), and shows it over the whole window of the activity it was
// loaded for, watched by the load's lifecycle controller; the ad's close (its close button, the creative's close) ends
// it. It tells its listener each step.
package com.callara.displaysdk.adadapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ad2.Ad2
import app.ad2.AdLoadConfig
import app.ad2.AdRequestSettings
import app.ad2.AdStatus
import app.ad2.InterstitialSettings
import app.video.DefaultAdRendererFactory
import app.video.SASAdRendererConfiguration
import app.video.ViewTracker
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import feedback.AdEventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lifecycle.EventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter
import sdk.display.MraidEnvironment

open class AdAdapter {
    interface AdAdapterListener {
        fun onError(e: Exception)
        fun onInterstitialAdClicked()
        fun onInterstitialAdClosed()
        fun onInterstitialAdShown()
    }

    var adInfo: SASAdInfo? = null
        private set
    var adStatus = AdStatus.NOT_AVAILABLE
        private set
    private var listener: AdAdapterListener? = null
    private var activity: Activity? = null
    private var renderer: ViewTracker? = null
    private var adView: View? = null
    private var lifecycleController: EventTracker? = null
    private var closeOnClick = false

    fun setInterstitialAdapterListener(listener: AdAdapterListener) {
        this.listener = listener
    }

    open suspend fun loadAd(context: Context, ad: Ad2, loadReporter: AdLoadReporter, omSdkAdapter: OmSdkAdapter,
                            eventTracker: AdEventTracker, settings: AdRequestSettings, adLoadConfig: AdLoadConfig) {
        val interstitial = InterstitialSettings.create(ad)
        val configuration = SASAdRendererConfiguration(
            MraidEnvironment.PlacementType.INTERSTITIAL,
            closeButtonCountDownDuration = interstitial.closeButtonAppearanceDelay * 1000,
            autoCloseWhenVideoEnds = interstitial.autoCloseWhenVideoEnds,
            skippableMode = if (interstitial.isSkippable) SASAdRendererConfiguration.SkippableMode.ALWAYS
                else SASAdRendererConfiguration.SkippableMode.NEVER,
        )
        val renderer = DefaultAdRendererFactory().createRenderer(ad, loadReporter, omSdkAdapter, eventTracker, configuration, settings)
        adView = withContext(Dispatchers.Main) { renderer.render(context) }
        this.renderer = renderer
        activity = context as? Activity
        lifecycleController = adLoadConfig.lifecycleController.apply { clickUrl = ad.clickThroughUrl() }
        closeOnClick = interstitial.shouldCloseOnClick
        adInfo = SASAdInfo.fromAd(ad)
        adStatus = AdStatus.READY
    }

    // Shows the rendered ad over the activity's whole window
    fun show() {
        val view = adView ?: throw SASException(SASException.Type.FAILED_TO_SHOW, "No ad is loaded.")
        val window = activity?.takeUnless { it.isFinishing }?.window
            ?: throw SASException(SASException.Type.FAILED_TO_SHOW, "The activity of the ad is gone.")
        (window.decorView as ViewGroup).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        adStatus = AdStatus.SHOWING
        lifecycleController?.let { controller ->
            controller.listeners.add(object : EventTracker.Listener {
                override fun onClicked() {
                    listener?.onInterstitialAdClicked()
                    if (closeOnClick) controller.unloadAd(null)
                }

                override fun onClosed() {
                    removeView()
                    renderer = null
                    adStatus = AdStatus.NOT_AVAILABLE
                    listener?.onInterstitialAdClosed()
                }
            })
            controller.start(renderer!!, view)
        }
        listener?.onInterstitialAdShown()
    }

    private fun removeView() {
        adView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        adView = null
    }

    fun onDestroy() {
        removeView()
        renderer?.onDestroy()
        renderer = null
        adStatus = AdStatus.NOT_AVAILABLE
    }
}
