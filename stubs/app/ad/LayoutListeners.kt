// Stand-ins for the web-ad SDK's label and brand markup layout listeners (com.zendelia.visx): they keep in the wrapper the
// height the label or brand markup takes once laid out.
package app.ad

import android.view.ViewTreeObserver
import android.webkit.WebView

class AdvertisingLabelLayoutListener(private val webView: WebView, private val wrapper: BrandingWrapperView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        wrapper.advertisingLabelHeight = webView.height
    }
}

class BrandMarkupLayoutListener(private val webView: WebView, private val wrapper: BrandingWrapperView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        wrapper.brandMarkupHeight = webView.height
    }
}
