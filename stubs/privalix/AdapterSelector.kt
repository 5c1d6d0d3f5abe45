// Stand-in for the display SDK's missing adapter selector interface (AdapterSelectorImpl implements it): picks, among
// the ads of an ad call, the first one that an adapter of the wanted class loads.
package privalix

import app.ad2.Ad2
import app.ad2.AdLoadConfig
import app.ad2.AdRequestSettings
import com.callara.displaysdk.adadapter.AdAdapter
import feedback.AdEventTracker
import lorvitor.OmSdkAdapter
import reporting.AdLoadReporter

interface AdapterSelector {
    suspend fun <T : AdAdapter> selectAdapter(
        adapterClass: Class<T>,
        ads: List<Ad2>,
        loadReporter: AdLoadReporter,
        omSdkAdapter: OmSdkAdapter,
        eventTracker: AdEventTracker,
        mireVel: AdRequestSettings,
        adLoadConfig: AdLoadConfig
    ): AdapterSelection
}
