// Stand-in for the RTB SDK's shared log holder (vastlogging.LogHolder; its files also name it runtime.LogHolder), which
// is not in this build: the log tag of the VAST parts and the script injector of their trackers (none is set up here).
package vastlogging

import app.webjs.JavascriptInjector
import logging.LogTag

object LogHolder {
    val logger = LogTag { "VastLog" }
    @JvmField
    internal var injector: JavascriptInjector? = null
}
