// Stand-in for the display SDK's missing factory of a facade's loading manager, made for each load.
package ea

import app.ad2.AdRequestSettings
import lifecycle.EventTracker
import loading.AdLoadingManager
import reporting.AdLoadReporter

fun interface AdLoadingManagerFactory {
    operator fun invoke(contextInfo: AdRequestSettings, lifecycleController: EventTracker, remoteLoggerManager: AdLoadReporter): AdLoadingManager
}
