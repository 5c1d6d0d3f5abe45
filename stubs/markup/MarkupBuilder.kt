// Stand-in for the web-ad SDK's markup builder (com.zendelia.visx): puts the MRAID script before the ad's markup.
package markup

import app.ad.manager.VisxAdController

object MarkupBuilder {
    fun build(manager: VisxAdController, html: String): String =
        if (html.contains("mraid.js")) html else "<script src=\"mraid.js\"></script>$html"
}
