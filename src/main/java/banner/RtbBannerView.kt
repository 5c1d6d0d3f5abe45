/*
 * Frame layout that shows one RTB banner. The banner is either the view a DSP adapter supplies or
 * an inline MRAID view built from the response's creative. presentAd picks the path, and showView
 * destroys any previous MRAID view and swaps the child on the main thread through the shared
 * handler. The load listener, URL opener and activity watcher each get this view at construction.
 */
package banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.protocols.RTBDSPBannerProtocol
import logging.LogTag
import logging.Log2 as Logger
import app.mraid.InlineMraidView
import rtb.RTBResponse as RtbResponse

class RtbBannerView(
    context: Context,
    bannerSize: RTBBannerSize,
    internal val response: RtbResponse,
    @JvmField internal val delegate: BannerDelegate,
) : FrameLayout(context) {

    @JvmField internal val sdkName = "ExampleNetwork"
    @JvmField internal val logger = LogTag { "RTBAbstractBannerView" }

    internal var mraidView: InlineMraidView? = null

    @JvmField internal val handler = Handler(Looper.getMainLooper())
    internal val listener = BannerLoadListener(this)
    internal val eventListener = UrlOpener(context, this)
    @JvmField internal val lifecycleCallbacks = ActivityWatcher(context, this)

    internal fun showView(view: View) {
        // The destroy runs at once on the calling thread, while the swap is posted, so the
        // destroyed view stays attached until the posted block runs.
        mraidView?.destroy()

        handler.post {
            removeAllViews()
            addView(view)
        }
    }

    internal fun presentAd(dspProtocol: RTBDSPBannerProtocol?) {
        if (dspProtocol != null) {
            if (Logger.isLoggable(3)) {
                Logger.log(3, Logger.format(logger, "Will present ad from ${response.bidder}"))
            }
            val bannerView = dspProtocol.bannerView
            if (bannerView != null) {
                showView(bannerView)
            } else if (Logger.isLoggable(6)) {
                Logger.log(6, Logger.format(logger, "Failed to get the banner ad view from the DSP adapter"))
            }
        } else {
            // Every literal ${AUCTION_PRICE} placeholder in the creative is replaced by the
            // price's toString form.
            val mraidHtml = response.adCreative.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())

            val newMraidView = InlineMraidView(
                context = context,
                baseUrl = null,
                html = mraidHtml,
                quietMode = true,
                supportedNativeFeatures = arrayListOf("inlineVideo"),
                listener = listener,
                eventListener = eventListener
            )

            showView(newMraidView)
            // Assigned after showView, so the destroy inside showView hits the previous MRAID
            // view, not this one.
            mraidView = newMraidView
        }
    }
}
