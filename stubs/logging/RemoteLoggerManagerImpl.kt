// Stand-in for the display SDK's missing remote logger of one ad load: the ad-load reporter, its lines naming the format.
package logging

import android.util.Log
import app.ad2.AdFormat2
import app.ad2.AdRequestSettings
import model.AdPlacement
import reporting.AdLoadReporter
import sdk.display.ConsentVersion

class RemoteLoggerManagerImpl(private val adFormat: AdFormat2, contextInfo: AdRequestSettings, configuration: ConsentVersion) :
    AdLoadReporter() {
    override fun onAdRequest(adPlacement: AdPlacement, url: String, parameters: Map<String, Any?>) {
        Log.d("AdLoadReporter", "$adFormat ad request for page ${adPlacement.pageId}: $url")
    }
}
