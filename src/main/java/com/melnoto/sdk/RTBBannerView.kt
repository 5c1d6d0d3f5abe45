/*
 * Shows banner ads in a FrameLayout whose size always follows bannerSize. load builds a fresh
 * BannerAdLoader with adLoaderDelegate, gives it dspAdapters, points each adapter at the loader's
 * dspListener and asks for an ad at bannerSize. On loaderDidLoad the view replaces its children
 * with an RtbBannerView built from the response and reports the bid to delegate. Click, pause and
 * resume events from the loader and from the banner both pass through bannerDelegate, which logs
 * them and forwards them to delegate. Set dspAdapters and bannerSize before calling load, since
 * load reads both.
 */
package com.melnoto.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.bannerloader.BannerAdLoader
import ads.bannerloader.LoaderDelegate
import banner.BannerDelegate
import banner.RtbBannerView
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import logging.LogTag
import logging.Log2 as Logger
import core.ScreenUtils
import core.SdkManager
import rtb.RTBResponse as RtbResponse

@SuppressLint("SetJavaScriptEnabled")
/**
 * `RTBBannerView` is a view that handles displaying banner ads.
 */
class RTBBannerView : FrameLayout {

    private val logTag = LogTag { getLogTag() }

    // Load Config

    private var bannerLoader: BannerAdLoader? = null

    /**
     * The DSP adapters handed to the loader on each load.
     */
    var dspAdapters: List<RTBDSPBannerProtocol>? = null

    /**
     * The `RTBBannerSize` that is used for the creative and view size.
     */
    var bannerSize: RTBBannerSize = RTBBannerSize.banner320x50
        set(value) {
            field = value
            // With no params yet, new ones are made; that assignment runs the setLayoutParams
            // override, which applies bannerSize again.
            if (layoutParams != null) {
                // The fields are changed in place, which does not by itself request a new layout
                // pass.
                layoutParams.width = ScreenUtils.toPx(field.width)
                layoutParams.height = ScreenUtils.toPx(field.height)
            } else {
                layoutParams = LayoutParams(ScreenUtils.toPx(field.width), ScreenUtils.toPx(field.height))
            }
        }

    /**
     * The delegate that allows the RTB Banner to send information to a delegate.
     */
    var delegate: RTBBannerViewDelegate? = null

    // Delegates

    private val adLoaderDelegate = object : LoaderDelegate {
        // Loader events are sent through bannerDelegate so they are logged and forwarded the same
        // way as events from the banner itself.
        override fun dspDidRecordClick(networkName: String) {
            bannerDelegate.abstractBannerDidClick(networkName)
        }

        override fun dspDidPauseForAd(networkName: String) {
            bannerDelegate.abstractBannerDidPauseForAd(networkName)
        }

        override fun dspDidResumeAfterAd(networkName: String) {
            bannerDelegate.abstractBannerDidResumeAfterAd(networkName)
        }

        override fun loaderDidFailToLoad(error: String, networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName failed to load with error: $error"))
            }
            // Nothing is removed on failure, so any banner already shown stays in place.
            delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, error, networkName)
        }

        override fun loaderDidLoad(response: RtbResponse, networkName: String) {
            // A null bidder becomes an empty string because RTBBidInfo.bidder is non-null.
            val bid = RTBBidInfo(
                priceCPM = response.pricingCPM,
                bidder = response.bidder ?: "",
                creativeId = response.creativeId,
                campaignId = response.campaignId
            )
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName did load with bid info: $bid"))
            }
            // Clearing first keeps at most one banner as a child of this view.
            removeAllViews()
            val bannerView = RtbBannerView(context, bannerSize, response, bannerDelegate)
            // Receives the result of the loader's findBidderProtocol, or null if no loader is set.
            bannerView.presentAd(bannerLoader?.findBidderProtocol())
            addView(bannerView)
            delegate?.bannerViewDidReceiveAd(this@RTBBannerView, bid, networkName)
        }
    }

    // Banner Events

    private val bannerDelegate = object : BannerDelegate {
        override fun abstractBannerDidFailToRender(error: String, networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName did fail to render with error: $error"))
            }
            delegate?.bannerViewDidFailToRender(error, networkName)
        }

        override fun abstractBannerDidClick(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName recorded click"))
            }
            delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName)
        }

        override fun abstractBannerDidPauseForAd(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName did pause for ad"))
            }
            delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName)
        }

        override fun abstractBannerDidResumeAfterAd(networkName: String) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logTag, "Banner from network: $networkName did resume after ad"))
            }
            delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName)
        }
    }

    // Lifecycle

    constructor(context: Context) : super(context) {
        // Each constructor initializes SdkManager with the application context rather than the
        // view's own context.
        SdkManager.initialize(context.applicationContext)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        SdkManager.initialize(context.applicationContext)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        SdkManager.initialize(context.applicationContext)
    }

    // Ad Requesting

    /**
     * Loads an ad based on a configuration.
     *
     * @param configuration The ``RTBBannerRequestConfiguration``.
     */
    fun load(configuration: RTBBannerRequestConfiguration) {
        if (Logger.isLoggable(3)) {
            Logger.log(3, Logger.format(logTag, "Load method called with configuration $configuration"))
        }
        // Each call replaces the loader; this view no longer keeps the earlier one.
        bannerLoader = BannerAdLoader(adLoaderDelegate)
        bannerLoader?.bidders = dspAdapters
        // Adapters are re-pointed at the new loader's listener, so their events reach the loader
        // of the latest load.
        dspAdapters?.forEach { dspAdapter ->
            dspAdapter.adDelegate = bannerLoader?.dspListener
        }
        bannerLoader?.loadAd(configuration, bannerSize)
    }

    // General Overrides

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // The super call runs first so layoutParams holds the new params; then width and height
        // are overwritten from bannerSize. Any size the caller passes is ignored: with
        // banner320x50, the width becomes toPx(320) and the height toPx(50).
        super.setLayoutParams(params)
        // Size has changed and we need to update the width/height of the banner.
        if (layoutParams != null) {
            layoutParams.width = ScreenUtils.toPx(bannerSize.width)
            layoutParams.height = ScreenUtils.toPx(bannerSize.height)
        } else {
            // This assignment calls the override again, this time with non-null params, so it
            // takes the first branch and does not recurse further.
            layoutParams = LayoutParams(
                ScreenUtils.toPx(bannerSize.width),
                ScreenUtils.toPx(bannerSize.height)
            )
        }
    }

    companion object {
        private fun getLogTag(): String = "RTBBannerView"
    }
}
