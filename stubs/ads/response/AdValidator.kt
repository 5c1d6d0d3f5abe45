// Stand-in for the web-ad SDK's mediation of other ad networks (com.zendelia.visx): no other network is here, so a
// mediated answer ends as no fill (code 202) through the trackers.
package ads.response

import ad.tracking.InternalActionTracker
import app.ad.manager.VisxAdController
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

class AdValidator(val response: AdResponse, manager: VisxAdController, tracker: InternalActionTracker, actionTracker: ActionTracker) {
    init {
        tracker.onAdLoadingFailed(manager, "VIS.X: There is no ad to show. Mediated networks: ${response.ads?.size}", 202, true)
    }

    object MediationValidator {
        /** A mediation ad never mediates again, and an empty fallback has nothing to mediate. */
        fun validate(manager: VisxAdController, fallback: String): Boolean = manager.mediationAd || fallback.isBlank()
    }
}
