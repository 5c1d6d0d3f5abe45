// Stand-in for the web-ad SDK's landing page web view client (com.zendelia.visx): links open inside the landing page.
package landingpage

import android.webkit.WebView
import android.webkit.WebViewClient

class LandingWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
}
